/*
 * Wraps PackageManager queries for the activities listed in the launcher and for app icons. It
 * also has static helpers that start the system uninstall prompt and the app details screen. Every
 * activity start adds FLAG_ACTIVITY_NEW_TASK, so the helpers work from a context that is not an
 * activity.
 */
package indi.shinado.piping.pipes.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/** The installed apps: their launcher activities, icons, uninstall and app info. */
public class AppManager {
    private final PackageManager pm;

    public AppManager(Context context) {
        pm = context.getPackageManager();
    }

    /** the launcher activities (MAIN/LAUNCHER) of the installed apps */
    public List<ResolveInfo> getLaunchables() {
        return pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
    }

    public List<ResolveInfo> getLaunchables(String packageName) {
        // The same query limited to one package, used when a single package has just been
        // installed.
        return pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), 0);
    }

    /** the app's icon, null if it is not installed */
    public Drawable resolveDrawable(String packageName) {
        try {
            // NameNotFoundException is turned into null, so callers can fall back to a default
            // icon.
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void uninstall(Context context, String packageName) {
        // ACTION_DELETE with a package: URI opens the system uninstall confirmation. The app is
        // not removed until the user confirms.
        context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void info(Context context, String packageName) {
        // Opens the system settings page for the package.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
