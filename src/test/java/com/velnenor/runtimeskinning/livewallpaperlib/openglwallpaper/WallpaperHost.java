package com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * Plays the host's part for tests and the start: the system that attaches a wallpaper engine, and
 * the GL thread that calls a view's renderer.
 */
public final class WallpaperHost {
    private WallpaperHost() {
    }

    /**
     * Creates the service and one engine as the system would, preview or not.
     */
    public static ServiceBase.GlEngine startEngine(boolean preview) throws Exception {
        knowMedia();
        MainServiceDecorator service = Robolectric.setupService(MainServiceDecorator.class);
        ServiceBase.GlEngine engine = (ServiceBase.GlEngine) service.onCreateEngine();
        // isPreview() reads the connection the system attaches; only its flag is set here.
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object connection = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(connection, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", connection);
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    /**
     * The host's media stack: every sound it is given plays for 100 ms.
     */
    private static void knowMedia() {
        // MediaInfo(100, 0): a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public static GlWallpaperEngine engineOf(ServiceBase.GlEngine engine) {
        return engine.engine;
    }

    /**
     * Gives the view's renderer a surface and draws frames as its GL thread would, letting the
     * texture loader finish between frames.
     */
    public static void drawFrames(GLSurfaceView view, int width, int height, int frames) throws InterruptedException {
        // Set again so a player created while drawing has media info, even without startEngine.
        knowMedia();
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        // Each call starts with a new surface of the given size, as after the GL thread recreates
        // one.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        for (int i = 0; i < frames; i++) {
            renderer.onDrawFrame(null);
            // idle() runs what the loader posted to the main looper; the sleep gives its own
            // threads time between frames.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Whether the view's renderer has a scene to draw: one more frame, drawn as the GL thread would.
     */
    public static boolean drawsScene(GLSurfaceView view) {
        Object renderer = ReflectionHelpers.getField(view, "mRenderer");
        // The preview activity's view holds a GlRenderer directly; the engine's view is a
        // WallpaperGlView with a renderer field.
        if (renderer instanceof com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer) {
            return ((com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer) renderer).drawFrame(true);
        }
        return ((WallpaperGlView) view).renderer.drawFrame(true);
    }
}
