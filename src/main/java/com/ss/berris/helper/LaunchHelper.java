package com.ss.berris.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

// Which app is the default home, and the system screens to change it
public class LaunchHelper {
    private final Context context;

    public LaunchHelper(Context context) {
        this.context = context;
    }

    private static Intent homeIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    private String getDefaultHome() {
        ResolveInfo info = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    // 1: this app is the default home; 0: no default chosen (the system resolver answers); 2: another app is
    public int getHomeStatus() {
        String pkg = getDefaultHome();
        if (context.getPackageName().equals(pkg)) return 1;
        return pkg == null || "android".equals(pkg) ? 0 : 2;
    }

    public boolean isDefaultHomeSet() {
        return getHomeStatus() == 1;
    }

    // true when the default home is this or another Aris launcher
    public boolean isArisAsDefaultHome() {
        String pkg = getDefaultHome();
        return pkg != null && (pkg.equals(context.getPackageName()) || ("." + pkg + ".").contains(".aris."));
    }

    // 0: the system asks which home to use; -1: the home settings are open (the caller shows a hint); -2: nothing opened
    public int launchHomeSettings() {
        if (getHomeStatus() == 0 && start(homeIntent())) return 0;
        return goSetting() ? -1 : -2;
    }

    public boolean goSetting() {
        return start(new Intent(Settings.ACTION_HOME_SETTINGS)) || start(new Intent(Settings.ACTION_SETTINGS));
    }

    private boolean start(Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
