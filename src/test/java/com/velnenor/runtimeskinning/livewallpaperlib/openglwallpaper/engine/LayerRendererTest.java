/*
 * Tests of LayerRenderer with one LayerGroup of four sprite nodes on a 320 by 480 viewport.
 * drawScene must fill the SpriteRenderer's vertex batch only for visible nodes, at 27 floats per
 * instance. hitTest must map a screen point to the id of the topmost sprite under it. The
 * SpriteRenderer is set up by hand with both shader programs and a batch sized for all four nodes.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine;

import static org.junit.Assert.assertEquals;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.animation.SceneEngine;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.ResourceType;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SceneNode;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.SpriteShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureDescriptor;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TextureIdPool;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.TransformState;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.render.VideoShaderProgram;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.RefCountedTexture;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.timing.SpriteRenderable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LayerRendererTest {
    private LayerRenderer layers;
    private SpriteRenderer renderer;

    @Before
    public void buildLayer() {
        SceneEngine engine = new SceneEngine(RuntimeEnvironment.getApplication(), () -> { });
        // A 48 px sprite on a 480 px high layer is 0.1 high in scene units.
        TransformState sprite = new TransformState(480f, 1f,
                new SpriteRenderable(new RefCountedTexture(new TextureIdPool()), new TextureDescriptor(), new int[] {48, 48}));
        // Nodes 2 and 3 are invisible: node 2 has alpha 0 and node 3 has scale 0. Node 4 is 0.02
        // further in y than node 1, so those two overlap.
        SceneNode[] nodes = {
                new SceneNode(1, sprite, new float[] {0.1f, 0.2f}, 0f, 1f, 0.5f, null, engine),
                new SceneNode(2, sprite, new float[] {-0.2f, 0f}, 0f, 1f, 0f, null, engine),
                new SceneNode(3, sprite, new float[] {-0.2f, 0f}, 0f, 0f, 1f, null, engine),
                new SceneNode(4, sprite, new float[] {0.1f, 0.22f}, 0f, 1f, 1f, null, engine),
        };
        Viewport viewport = new Viewport(engine);
        viewport.setSize(320, 480);
        layers = new LayerRenderer(0, new LayerGroup[] {new LayerGroup(320, 480, viewport, nodes, new ArrayList<>())});
        renderer = new SpriteRenderer();
        renderer.programs[ResourceType.BITMAP.id] = new SpriteShaderProgram();
        renderer.programs[ResourceType.VIDEO.id] = new VideoShaderProgram();
        // Room for four instances: 4 × 27 = 108 floats.
        renderer.maxBatch = nodes.length;
        renderer.vertexBatch = new FloatVertexBuffer(nodes.length * 27);
    }

    @Test
    public void visibleSpritesAreBatchedWithWorldMatrixAndAlpha() {
        layers.drawScene(renderer);
        FloatBuffer batch = renderer.vertexBatch.buffer;
        // Floats 12 and 13 of an instance hold the node's position (0.1, 0.2), and float 26 holds
        // its alpha, 0.5 for node 1.
        assertEquals(0.1f, batch.get(12), 0f);
        assertEquals(0.2f, batch.get(13), 0f);
        assertEquals(0.5f, batch.get(26), 0f);
        // The transparent and the zero-scale sprite are skipped: node 4 is the second instance.
        assertEquals(0.22f, batch.get(27 + 13), 0f);
        assertEquals(1f, batch.get(27 + 26), 0f);
        // Only two instances are written, so float 15 of a third stays 0 in the backing data.
        assertEquals(0f, renderer.vertexBatch.data[2 * 27 + 15], 0f);
    }

    @Test
    public void hitTestGivesTheTopmostSpriteUnderThePointAndZeroElsewhere() {
        // Scene point (0.1, 0.21) lies in sprites 1 and 4; 4 is drawn last.
        assertEquals(4, layers.hitTest(0.1f * 480 + 160, 0.71f * 480));
        // 0.66 × 480 stands for scene y 0.16. That lies in node 1's 0.15 to 0.25 span but not in
        // node 4's 0.17 to 0.27, since a 0.1-high sprite reaches 0.05 either side.
        assertEquals(1, layers.hitTest(0.1f * 480 + 160, 0.66f * 480));
        // A point outside every sprite returns 0, not a node id.
        assertEquals(0, layers.hitTest(5, 5));
    }
}
