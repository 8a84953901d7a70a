/*
 * Tests of how scene modifiers, parsed from bytes written with SceneBytes, drive one sprite's
 * properties through SceneEngine. sprite() ends its bytes with a modifier count, and each test
 * appends exactly that many modifier records. build() closes the scene, parses it, builds the node
 * through SceneLoader and registers every modifier with the engine. frame() runs one engine update
 * and reads a property, and advance() moves the main looper clock, so time-driven modifiers are
 * checked against looper time.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.AssetKey;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.ImageCollector;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.SceneBytes;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.SceneParser;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.Property;
import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.TriggerEvent;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.modifiers.Modifier;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.playback.WallpaperRegistry;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SceneNode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.AnimatedFloat;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendedTexture;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.texture.BlendedTextureValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SceneAnimationTest {
    /**
     * Passed as the third argument of every modifier record here.
     */
    private static final int SET = 0;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Not final, because one test swaps in a frame-counting engine before build() uses this field.
     */
    private SceneEngine engine = new SceneEngine(context, () -> { });
    /**
     * Filled by buildNode in record order, so get(i) is the i-th appended modifier.
     */
    private final List<Modifier<?>> modifiers = new ArrayList<>();
    private SceneNode node;

    /**
     * Parses one sprite (id 9, two bitmap sources) whose modifiers the test writes, builds it as
     * the scene loader does and registers its modifiers with the engine.
     */
    private SceneBytes sprite(int modifierCount) throws Exception {
        SceneBytes scene = new SceneBytes().dim(0, false).dim(0, false).i(0);
        scene.i(2).bitmap(1, 1, 8, 8).bitmap(2, 1, 8, 8).i(0).i(1);
        // The trailing count must match the number of modifier records the caller appends next.
        return scene.i(2).i(1, 1).i(2, 2).sprite(9, 0, 0, 1, 0, 1).i(modifierCount);
    }

    private void build(SceneBytes scene) throws Exception {
        scene.i(0);
        Map<Integer, AssetKey> pool = new HashMap<>();
        pool.put(1, new AssetKey("sample/sprite.png", 0));
        ImageCollector collector = new ImageCollector();
        new SceneParser(context, pool).parse(scene.reader(), collector);
        SceneLoader loader = new SceneLoader(context, new TextureLoader(context, () -> { }), new Viewport(engine),
                Collections.emptyList(), engine, new WallpaperRegistry(context));
        // Builds node 0 of layer 0 for a 320 by 480 surface, adding the node's modifiers to the
        // list, which are then registered one by one.
        node = loader.buildNode(collector.layers.get(0).nodes.get(0), 320, 480, modifiers);
        for (Modifier<?> modifier : modifiers) {
            engine.registerAnimation(modifier);
        }
    }

    /** One frame of the node: inputs applied, active modifiers updated and published. */
    private float frame(Property property) {
        engine.update();
        // The hit test's result is ignored; the call runs between the update and the property
        // read.
        node.hitTest(0, 0);
        return ((AnimatedFloat) node.getProperty(property)).value;
    }

    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void sceneEventsActivateAndDeactivateStaticModifiers() throws Exception {
        SceneBytes scene = sprite(4);
        // In these records, a true trigger activates the modifier and a false one deactivates it,
        // as the assertions show.
        scene.modifier(Property.ALPHA.index, 0, SET, 0, 0).i(1).trigger(TriggerEvent.ON_CREATE.ordinal(), true).i(1).point(0, 0.25f);
        scene.modifier(Property.ROTATION.index, 0, SET, 0, 0).i(2).trigger(TriggerEvent.ON_SCREEN_TOUCH_DOWN.ordinal(), true)
                .trigger(TriggerEvent.ON_SCREEN_TOUCH_UP.ordinal(), false).i(1).point(0, 90);
        scene.modifier(Property.SCALE.index, 0, SET, 0, 0).i(2).trigger(TriggerEvent.ON_LAYOUT_TRANSITION_IN.ordinal(), true)
                .trigger(TriggerEvent.ON_LAYOUT_TRANSITION_OUT.ordinal(), false).i(1).point(0, 2);
        scene.modifier(Property.Y.index, 0, SET, 0, 0).i(2).trigger(TriggerEvent.ON_RESUME_UNLOCKED.ordinal(), true)
                .trigger(TriggerEvent.ON_DEVICE_LOCKED.ordinal(), false).i(1).point(0, 0.3f);
        build(scene);

        // After the first resume, the ON_CREATE modifier already holds alpha at 0.25 on the first
        // frame.
        engine.resume();
        assertEquals(0.25f, frame(Property.ALPHA), 0f);
        engine.dispatchEvent(TriggerEvent.ON_SCREEN_TOUCH_DOWN);
        assertEquals(90f, frame(Property.ROTATION), 0f);
        engine.dispatchEvent(TriggerEvent.ON_SCREEN_TOUCH_UP);
        frame(Property.ROTATION);
        // Once deactivated, a property reads its default again: rotation 0 here and scale 1 below.
        assertEquals(0f, frame(Property.ROTATION), 0f);
        engine.dispatchEvent(TriggerEvent.ON_LAYOUT_TRANSITION_IN);
        assertEquals(2f, frame(Property.SCALE), 0f);
        engine.dispatchEvent(TriggerEvent.ON_LAYOUT_TRANSITION_OUT);
        frame(Property.SCALE);
        assertEquals(1f, frame(Property.SCALE), 0f);

        // A resume after a real pause fires ON_RESUME_UNLOCKED; a locked device does not.
        engine.pause();
        // Real time, not looper time, passes between pause and resume.
        Thread.sleep(15);
        engine.resume();
        assertEquals(0.3f, frame(Property.Y), 0f);
        // Locking deactivates the Y modifier, and the resume that follows while locked does not
        // reactivate it.
        engine.dispatchEvent(TriggerEvent.ON_DEVICE_LOCKED);
        frame(Property.Y);
        assertFalse(modifiers.get(3).isActive());
        engine.pause();
        Thread.sleep(15);
        engine.resume();
        assertFalse(modifiers.get(3).isActive());
    }

    @Test
    public void elapsedTimeModifierPlaysItsRepeatsThenStops() throws Exception {
        SceneBytes scene = sprite(1);
        // 100 ms per pass, a repeat argument of 1, and keyframes from 0 to 10.
        scene.modifier(Property.X.index, ArgumentType.ANIMATION.index, SET, 100, 1).i(1)
                .trigger(TriggerEvent.ON_CREATE.ordinal(), true).i(2).point(0, 0).point(1, 10);
        build(scene);
        engine.resume();
        frame(Property.X);
        advance(50);
        // 50 ms into a 100 ms pass is halfway from 0 to 10.
        assertEquals(5f, frame(Property.X), 0.01f);
        advance(100);
        // At 150 ms the second pass is halfway, so x is 5 again and the modifier stays active: a
        // repeat of 1 means two passes.
        assertEquals(5f, frame(Property.X), 0.01f);
        assertTrue(modifiers.get(0).isActive());
        advance(100);
        // At 250 ms both 100 ms passes are over, so x rests on the last keyframe, 10.
        assertEquals(10f, frame(Property.X), 0.01f);
        frame(Property.X);
        // One frame after finishing, the modifier reports itself inactive.
        assertFalse(modifiers.get(0).isActive());
    }

    @Test
    public void clockRepeatAndTimeOfDayFollowTheirInputs() throws Exception {
        SceneBytes scene = sprite(2);
        // A 1000 ms clock period mapped onto 0 to 360 degrees.
        scene.modifier(Property.ROTATION.index, ArgumentType.CLOCK_REPEAT.index, SET, 1000, 0).i(1)
                .trigger(TriggerEvent.ON_CREATE.ordinal(), true).i(2).point(0, 0).point(1, 360);
        scene.modifier(Property.ALPHA.index, ArgumentType.TIME_OF_DAY.index, SET, 0, 0).i(1)
                .trigger(TriggerEvent.ON_CREATE.ordinal(), true).i(2).point(0, 0).point(1, 1);
        build(scene);
        engine.resume();
        frame(Property.ROTATION);
        long clock = engine.values.getLong(ArgumentType.CLOCK_REPEAT);
        // The clock modulo 1000 times 0.36 degrees per millisecond. For example, a clock of 2250
        // gives 250 × 0.36 = 90.
        assertEquals((clock % 1000) * 0.36f, frame(Property.ROTATION), 0.01f);
        // Keyframes 0 to 1 make alpha equal the time-of-day fraction itself.
        assertEquals(engine.values.getFloat(ArgumentType.TIME_OF_DAY), frame(Property.ALPHA), 0.001f);
    }

    @Test
    public void sourceModifierCrossFadesTheTwoImages() throws Exception {
        SceneBytes scene = sprite(1);
        // The texture indices 0 and 1 travel in the float keyframes' bit patterns.
        scene.modifier(Property.SRC.index, ArgumentType.ANIMATION.index, SET, 100, 0).i(1)
                .trigger(TriggerEvent.ON_CREATE.ordinal(), true)
                .i(2).point(0, Float.intBitsToFloat(0)).point(1, Float.intBitsToFloat(1));
        build(scene);
        engine.resume();
        frame(Property.ALPHA);
        advance(25);
        frame(Property.ALPHA);
        // At 25 ms of 100, textures 0 and 1 are weighted 0.75 and 0.25.
        assertEquals(new BlendedTexture(0, 1, 0.75f, 0.25f), ((BlendedTextureValue) node.getProperty(Property.SRC)).value);
    }

    @Test
    public void anInputDrivenModifierMovesItsNodeAndOnlyItsInputRequestsFrames() throws Exception {
        int[] requests = {0};
        // Counts every call of the engine's callback. It is stored in the engine field so build()
        // and frame() use it.
        SceneEngine counted = new SceneEngine(context, () -> requests[0]++);
        engine = counted;
        SceneBytes scene = sprite(1);
        scene.modifier(Property.ROTATION.index, ArgumentType.WALLPAPER_OFFSET.index, SET, 0, 0).i(1)
                .trigger(TriggerEvent.ON_CREATE.ordinal(), true).i(2).point(0, 0).point(1, 100);
        build(scene);
        counted.resume();
        // Offset 0.25 on keyframes 0 to 100 gives a rotation of 25.
        counted.setScrollOffset(0.25f);
        assertEquals(25f, frame(Property.ROTATION), 0.01f);
        frame(Property.ROTATION);

        // The node uses the offset, not the battery level.
        counted.inputs.enable(ArgumentType.BATTERY_LEVEL);
        counted.inputs.start();
        requests[0] = 0;
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
        shadowOf(Looper.getMainLooper()).idle();
        // The battery change requests no frame because no modifier reads it. Setting the offset,
        // even to the same 0.25, requests exactly one.
        assertEquals(0, requests[0]);
        counted.setScrollOffset(0.25f);
        assertEquals(1, requests[0]);
    }

    @Test
    public void aLongHoldIsSleptThroughWithTheDelayedExecutor() throws Exception {
        SceneBytes scene = sprite(1);
        // A 10 s pass with repeat argument -1, held at 0 until 5 s, rising to 1 by 6 s, then held.
        scene.modifier(Property.X.index, ArgumentType.ANIMATION.index, SET, 10000, -1).i(1)
                .trigger(TriggerEvent.ON_CREATE.ordinal(), true)
                .i(4).point(0, 0).point(0.5f, 0).point(0.6f, 1).point(1, 1);
        build(scene);
        engine.resume();
        frame(Property.X);
        // Holding at 0 for 5 s: the node no longer needs the animation input.
        assertNull(modifiers.get(0).getProperty(true));
        // At 5 s the rise begins, and the modifier reports the ANIMATION input from
        // getProperty(true) again.
        advance(5000);
        frame(Property.X);
        assertEquals(ArgumentType.ANIMATION, modifiers.get(0).getProperty(true));
    }
}
