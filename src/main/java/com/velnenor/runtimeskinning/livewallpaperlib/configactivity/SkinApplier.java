/*
 * Asks a skin picker activity to apply the calling app as a skin, trying up to three targets in
 * order. First comes a single system app answering the apply-skin action, then a known picker
 * activity in the core package, then the same activity in the picker package. Each attempt passes
 * the caller's package as a package: URI, and the first launch that starts ends the search with
 * true.
 */
package com.velnenor.runtimeskinning.livewallpaperlib.configactivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Implementation of the client part of the skin picker protocol.
 */
public final class SkinApplier {

  public static boolean applySkin(Context context) {
    // Attempt to launch (non)-system-wide skin picker to apply current app as skin
    Intent intent = new Intent("com.velnenor.runtimeskinning.picker.intent.action.APPLY_SKIN")
        .setData(Uri.parse("package:" + context.getPackageName()));

    // first check if app/version implements the apply skin intent
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> derpPickers = packageManager.queryIntentActivities(intent, 0);
    // This step runs only when exactly one activity answers the action and it belongs to a system
    // app; with no match, several matches or a non-system match, the explicit pickers are tried
    // instead.
    if (derpPickers.size() == 1) {
      ResolveInfo derpResolveInfo = derpPickers.get(0);

      if (derpResolveInfo.activityInfo != null &&
          derpResolveInfo.activityInfo.applicationInfo != null &&
          (derpResolveInfo.activityInfo.applicationInfo.flags &
          ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
        // if present, call it directly with the skin application intent
        intent.setComponent(new ComponentName(derpResolveInfo.activityInfo.applicationInfo
            .packageName, derpResolveInfo.activityInfo.name));
        // If this launch throws, control falls through to the explicit pickers instead of failing.
        if (launchIntent(context, intent)) {
          return true;
        }
      }
    }

    boolean launched = tryLaunchPicker(context, "com.velnenor.runtimeskinning.core",
        "com.velnenor.runtimeskinning.picker.SkinPickerActivity");
    if (!launched) {
      // ...but if present, fallback to non-system skin picker
      launched = tryLaunchPicker(context, "com.velnenor.runtimeskinning.picker",
          "com.velnenor.runtimeskinning.picker.SkinPickerActivity");
      if (!launched) {
        return false;
      }
    }

    return true;
  }

  private static boolean tryLaunchPicker(Context context, String packageName, String activityName) {
    try {
      ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(
          new ComponentName(packageName, activityName),
          0);
      // A non-exported activity is not launched, and a missing package or activity ends as false
      // through NameNotFoundException.
      if (activityInfo.exported) {
        return launchIntent(context, new Intent()
            .setClassName(packageName, activityName)
            .setData(Uri.parse("package:" + context.getPackageName()))
            .putExtra("com.velnenor.runtimeskinning.core.intent.extra.START_REASON", "introduce"));
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return false;
  }

  private static boolean launchIntent(Context context, Intent intent) {
    try {
      // Any exception from startActivity, such as ActivityNotFoundException, becomes a false
      // result.
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
