/*
 * Robolectric tests for the launcher, the skin applier and the preview activity. install fakes
 * other packages in the shadow package manager, and started pops the next activity start recorded
 * on the application. Together they check which picker is chosen and in what order, and the toast
 * shown when none can be launched. Other tests drive the preview's GL view through WallpaperHost
 * and read renderer internals by reflection: the frames it loads, touch-to-apply, reloading on a
 * configuration change, and forwarding of pause, resume and destroy.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.configactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.WallpaperHost;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.SkinLoader;
import com.velnenor.runtimeskinning.livewallpaperlib.openglwallpaper.engine.GlRenderer;
import com.velnenor.runtimeskinning.livewallpaperlib.skin.layout.LoadableFrame;
import com.velnenor.runtimeskinning.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * The action a picker must resolve for, with data package: followed by this app's package
     * name, to count as able to apply the skin.
     */
    private static final String APPLY = "com.velnenor.runtimeskinning.picker.intent.action.APPLY_SKIN";
    /**
     * The same activity class name is installed under both the core and the picker package, so the
     * tests tell the two apart by package.
     */
    private static final String PICKER = "com.velnenor.runtimeskinning.picker.SkinPickerActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Registers another program's activity with the package manager, as an installed app would. */
    private void install(String packageName, String activity, boolean exported, boolean system, boolean appliesSkin) {
        // Builds a minimal PackageInfo whose application and single activity share one
        // ApplicationInfo, so the system flag and the exported flag both show through the
        // activity.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = packageName;
        pkg.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = activity;
        info.exported = exported;
        info.applicationInfo = pkg.applicationInfo;
        pkg.activities = new ActivityInfo[] {info};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        // Only packages with appliesSkin answer the APPLY query. The core and picker packages are
        // installed without it, so they are found by their component names instead.
        if (appliesSkin) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = info;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(APPLY).setData(Uri.parse("package:" + app.getPackageName())), resolve);
        }
    }

    /**
     * Robolectric creates a new instance for each test, so every test gets a fresh, fully set-up
     * activity to pass to SkinApplier.applySkin.
     */
    private final android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();

    private ComponentName started() {
        // Each call takes the next recorded start off the queue, so two calls in a row see two
        // different starts; null means nothing more was started.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent();
    }

    private static GlRenderer renderer(PseudoConfigActivity activity) {
        // Reads the activity's private wallpaper field, since the renderer is not otherwise
        // reachable from the test.
        return ReflectionHelpers.getField(activity, "wallpaper");
    }

    private static GLSurfaceView view(PseudoConfigActivity activity) {
        return activity.findViewById(ResourceIds.ViewIds.glview);
    }

    @Test
    public void launcherOpensThePreviewAndFinishes() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // By default the launcher opens the preview activity and closes itself.
        assertEquals(PseudoConfigActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    @Config(qualifiers = "television")
    public void launcherWithoutFramesAppliesTheSkinOrShowsAToast() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals("Could not apply theme", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());

        install("com.velnenor.runtimeskinning.core", PICKER, true, false, false);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(new ComponentName("com.velnenor.runtimeskinning.core", PICKER), started());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aSingleSystemPickerIsStartedDirectly() {
        // The system picker is not exported, yet it is still started, and it wins over the
        // installed core picker.
        install("com.example.systempicker", "com.example.systempicker.Apply", false, true, true);
        install("com.velnenor.runtimeskinning.core", PICKER, true, false, false);
        assertTrue(SkinApplier.applySkin(caller));
        assertEquals(new ComponentName("com.example.systempicker", "com.example.systempicker.Apply"), started());
    }

    @Test
    public void withoutASystemPickerTheCorePickerComesFirstThenTheOther() {
        install("com.example.userpicker", "com.example.userpicker.Apply", true, false, true);
        install("com.velnenor.runtimeskinning.picker", PICKER, true, false, false);
        install("com.velnenor.runtimeskinning.core", PICKER, true, false, false);
        // With only a non-system picker answering APPLY, the core picker is started first and is
        // told why through the START_REASON extra.
        assertTrue(SkinApplier.applySkin(caller));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.velnenor.runtimeskinning.core", PICKER), intent.getComponent());
        assertEquals("introduce", intent.getStringExtra("com.velnenor.runtimeskinning.core.intent.extra.START_REASON"));
    }

    @Test
    public void aHiddenCorePickerFallsBackToTheOtherAndNoneFails() {
        // Nothing installed fails, and so does a core picker that is not exported; only the
        // exported picker package makes applySkin succeed.
        assertFalse(SkinApplier.applySkin(caller));
        install("com.velnenor.runtimeskinning.core", PICKER, false, false, false);
        assertFalse(SkinApplier.applySkin(caller));
        install("com.velnenor.runtimeskinning.picker", PICKER, true, false, false);
        assertTrue(SkinApplier.applySkin(caller));
        assertEquals(new ComponentName("com.velnenor.runtimeskinning.picker", PICKER), started());
    }

    @Test
    public void previewDrawsTheBackgroundThenForegroundFrames() throws Exception {
        PseudoConfigActivity activity = Robolectric.buildActivity(PseudoConfigActivity.class).setup().get();
        // Drives the view's renderer through WallpaperHost so that frames load, then reads the
        // loaded frames by reflection: the background comes first and the preview second.
        WallpaperHost.drawFrames(view(activity), 320, 480, 20);
        assertTrue(WallpaperHost.drawsScene(view(activity)));
        List<LoadableFrame> frames = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer(activity), "sceneRenderer"), "loadedFrames");
        assertEquals("sample/background.bin", frames.get(0).path);
        assertEquals("sample/preview.bin", frames.get(1).path);
    }

    @Test
    public void menuApplyShowsAToastWhenNoPickerCanBeLaunched() {
        PseudoConfigActivity activity = Robolectric.buildActivity(PseudoConfigActivity.class).setup().get();
        // The first options-menu item applies the theme. Without a picker it only toasts, and the
        // preview stays open.
        assertEquals("Apply theme", shadowOf(activity).getOptionsMenu().getItem(0).getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(0));
        assertEquals("Could not apply theme", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        install("com.velnenor.runtimeskinning.core", PICKER, true, false, false);
        shadowOf(activity).clickMenuItem(0);
        assertEquals(new ComponentName("com.velnenor.runtimeskinning.core", PICKER), started());
    }

    @Test
    public void touchingTheApplyButtonAppliesTheSkinAndOtherUrisAreOpened() throws Exception {
        install("com.velnenor.runtimeskinning.core", PICKER, true, false, false);
        PseudoConfigActivity activity = Robolectric.buildActivity(PseudoConfigActivity.class).setup().get();
        WallpaperHost.drawFrames(view(activity), 320, 480, 20);
        long now = SystemClock.uptimeMillis();
        // A tap at 160, 390 is sent as down then up on one reused event object. The picker starts
        // only after two more frames run, so the touch takes effect on the render side.
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 390, 0);
        view(activity).dispatchTouchEvent(touch);
        // The framework reuses a dispatched event for the next one, before the GL thread runs.
        touch.setAction(MotionEvent.ACTION_UP);
        view(activity).dispatchTouchEvent(touch);
        WallpaperHost.drawFrames(view(activity), 320, 480, 2);
        assertEquals(new ComponentName("com.velnenor.runtimeskinning.core", PICKER), started());

        // The picker start was already taken off the queue by started, so the next start read here
        // is the VIEW intent for the opened uri.
        SkinLoader loader = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer(activity), "sceneRenderer"), "urlLoader");
        loader.openUri(Uri.parse("https://example.org/skin"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/skin"), opened.getData());
    }

    @Test
    public void configurationChangeReloadsTheFrames() throws Exception {
        PseudoConfigActivity activity = Robolectric.buildActivity(PseudoConfigActivity.class).setup().get();
        WallpaperHost.drawFrames(view(activity), 320, 480, 20);
        Object scene = ReflectionHelpers.getField(renderer(activity), "sceneRenderer");
        // A null sceneLoader after drawing means the first load has finished.
        assertNull(ReflectionHelpers.getField(scene, "sceneLoader"));

        RuntimeEnvironment.setQualifiers("xhdpi");
        activity.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        // Draws a frame directly through the renderer's GLSurfaceView.Renderer interface. A
        // sceneLoader that is non-null afterwards shows the configuration change started a new
        // load.
        view(activity).requestRender();
        ((GLSurfaceView.Renderer) renderer(activity)).onDrawFrame(null);
        assertNotNull(ReflectionHelpers.getField(scene, "sceneLoader"));
    }

    @Test
    public void pauseResumeAndDestroyReachTheRenderer() {
        ActivityController<PseudoConfigActivity> controller = Robolectric.buildActivity(PseudoConfigActivity.class).setup();
        GlRenderer renderer = renderer(controller.get());
        // The renderer's active field follows the activity lifecycle: true after setup and resume,
        // false after pause.
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "active"));
        controller.pause();
        assertFalse(ReflectionHelpers.<Boolean>getField(renderer, "active"));
        controller.resume();
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "active"));
        controller.pause().stop().destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "destroyed"));
        // After destroy the renderer sets destroyed and drawFrame returns false.
        assertFalse(renderer.drawFrame(true));
    }
}
