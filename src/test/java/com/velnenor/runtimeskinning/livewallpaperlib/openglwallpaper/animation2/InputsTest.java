/*
 * Robolectric tests of InputManager. They check which InputSource it creates for enabled argument
 * types, how source updates reach onFlagsChanged, and how applyTo writes values into an
 * InputValues. Each test enables arguments, starts the manager when a source needs system events,
 * and feeds events through Robolectric shadows: broadcasts, gravity readings, display rotation and
 * looper time. It then calls applyTo and reads the values back.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.velnenor.runtimeskinning.livewallpaperlib.frames.format.ArgumentType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.IndexedPoint;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.InputValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InputsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InputValues values = new InputValues();
    /**
     * Every flag reported through onFlagsChanged is ORed in here. A test clears it by hand to see
     * only later updates.
     */
    private int updates;
    private final InputManager inputs = new InputManager(context) {
        @Override
        public void onFlagsChanged(int flags) {
            updates |= flags;
        }
    };

    private InputSource source(ArgumentType slot) {
        // Reads the manager's sources array by field name, indexed by the argument's slot index. A
        // null entry means no source sits at that slot.
        return ReflectionHelpers.<InputSource[]>getField(inputs, "sources")[slot.index];
    }

    private Sensor gravity() {
        // Registers a gravity sensor with the shadow SensorManager, so one exists when the manager
        // starts.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    private void tilt(Sensor sensor, float x, float y) {
        // Sends one gravity reading, with z fixed at 0, to every listener registered on the sensor
        // manager.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, y, 0}).build());
    }

    @Test
    public void sourcesAreCreatedOnlyForUsedArgumentsAndGrouped() {
        inputs.enable(ArgumentType.TILT_X);
        inputs.enable(ArgumentType.TOUCH_LOCATION_X);
        inputs.enable(ArgumentType.CLOCK_REPEAT);
        // Each source is found at the partner slot of what was enabled: TILT_X gives a TiltInput
        // at TILT_Y, touch likewise, and CLOCK_REPEAT gives an AnimationStarter at ANIMATION. The
        // enabled slots themselves and any never-enabled ones stay null.
        assertTrue(source(ArgumentType.TILT_Y) instanceof TiltInput);
        assertTrue(source(ArgumentType.TOUCH_LOCATION_Y) instanceof TouchInput);
        assertTrue(source(ArgumentType.ANIMATION) instanceof AnimationStarter);
        for (ArgumentType unused : new ArgumentType[] {ArgumentType.WALLPAPER_OFFSET, ArgumentType.TILT_X,
                ArgumentType.TOUCH_LOCATION_X, ArgumentType.TIME_OF_DAY, ArgumentType.CLOCK_REPEAT, ArgumentType.BATTERY_LEVEL}) {
            assertNull(source(unused));
        }
        // An update of a grouped source reports every argument of its group.
        inputs.setTouchLocation(new IndexedPoint(0, 0.2f, 0.7f));
        assertEquals(ArgumentType.TOUCH_LOCATION_X.flag | ArgumentType.TOUCH_LOCATION_Y.flag, updates);
        inputs.applyTo(values);
        assertEquals(0.2f, values.getFloat(ArgumentType.TOUCH_LOCATION_X), 0f);
        assertEquals(0.7f, values.getFloat(ArgumentType.TOUCH_LOCATION_Y), 0f);
    }

    @Test
    public void sourcesStartAndStopWithTheManager() {
        inputs.enable(ArgumentType.BATTERY_LEVEL);
        inputs.start();
        // The battery receiver only works after start(), and a level of 57 reads back as 0.57.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        shadowOf(Looper.getMainLooper()).idle();
        inputs.applyTo(values);
        assertEquals(0.57f, values.getFloat(ArgumentType.BATTERY_LEVEL), 0.0001f);

        // After stop() the level 20 broadcast no longer changes the stored value, so it still
        // reads 0.57.
        inputs.stop();
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20));
        shadowOf(Looper.getMainLooper()).idle();
        inputs.applyTo(values);
        assertEquals(0.57f, values.getFloat(ArgumentType.BATTERY_LEVEL), 0.0001f);
    }

    @Test
    public void tiltFollowsGravityIgnoringJitter() {
        Sensor sensor = gravity();
        inputs.enable(ArgumentType.TILT_X);
        inputs.start();
        // Readings of 4.91 and -4.91 read back as 0.25 on both tilt axes, with opposite signs
        // giving the same value.
        tilt(sensor, 4.91f, -4.91f);
        inputs.applyTo(values);
        assertEquals(0.25f, values.getFloat(ArgumentType.TILT_X), 0.0001f);
        assertEquals(0.25f, values.getFloat(ArgumentType.TILT_Y), 0.0001f);
        updates = 0;
        // A 0.02 change on x stays inside the jitter margin: no flags are reported and TILT_X
        // keeps 0.25.
        tilt(sensor, 4.93f, -4.91f);
        assertEquals(0, updates);
        inputs.applyTo(values);
        assertEquals(0.25f, values.getFloat(ArgumentType.TILT_X), 0.0001f);
    }

    @Test
    public void tiltAxesFollowTheDisplayRotation() {
        Sensor sensor = gravity();
        // With the display rotated 90 degrees, a reading only on sensor x moves TILT_Y to 0.75,
        // while TILT_X reads 0.5, its value for zero reading.
        shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        inputs.enable(ArgumentType.TILT_Y);
        inputs.start();
        tilt(sensor, 4.91f, 0f);
        inputs.applyTo(values);
        assertEquals(0.5f, values.getFloat(ArgumentType.TILT_X), 0.0001f);
        assertEquals(0.75f, values.getFloat(ArgumentType.TILT_Y), 0.0001f);
    }

    @Test
    public void offsetEasesTowardsItsTarget() {
        // An offset set before the argument is enabled is applied at once on the first applyTo,
        // with no easing.
        inputs.setOffset(0.2f);
        inputs.enable(ArgumentType.WALLPAPER_OFFSET);
        inputs.applyTo(values);
        assertEquals(0.2f, values.getFloat(ArgumentType.WALLPAPER_OFFSET), 0f);
        inputs.setOffset(0.7f);
        inputs.applyTo(values);
        // 10 ms at 4 % a millisecond: 40 % of the gap.
        assertEquals(0.4f, values.getFloat(ArgumentType.WALLPAPER_OFFSET), 0.0001f);
        // A further 30 ms would cover 120 % of the remaining 0.3 gap. The value lands exactly on
        // 0.7 with zero tolerance, so the easing stops at its target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        inputs.applyTo(values);
        assertEquals(0.7f, values.getFloat(ArgumentType.WALLPAPER_OFFSET), 0f);
    }

    @Test
    public void timeOfDayIsTheFractionOfTheDay() {
        inputs.enable(ArgumentType.TIME_OF_DAY);
        // The time is read before applyTo. The 0.0001 tolerance, about 8.6 s of a day, absorbs the
        // clock ticking in between.
        java.util.Calendar now = java.util.Calendar.getInstance();
        inputs.applyTo(values);
        // Seconds since midnight over 86400, so for example 18:00:00 gives 64800 / 86400 = 0.75.
        float expected = (now.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + now.get(java.util.Calendar.MINUTE) * 60
                + now.get(java.util.Calendar.SECOND)) / 86400f;
        assertEquals(expected, values.getFloat(ArgumentType.TIME_OF_DAY), 0.0001f);
    }
}
