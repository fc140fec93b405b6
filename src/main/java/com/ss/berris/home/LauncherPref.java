/*
 * Persists launcher state in a private SharedPreferences file: an alive flag, a home hash, and the
 * package and class names used to build the launcher and lock screen DLIntents. Setters use apply,
 * so writes are queued asynchronously rather than finished when the setter returns.
 */
package com.ss.berris.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.ryg.dynamicload.internal.DLIntent;
import com.ss.berris.impl.Methods;
import com.ss.berris.themes.Theme;
import com.ss.common.Logger;

public class LauncherPref {

    private static final String PREFFILE = "e_launcher";
    private static final String LAUNCHER_CLASS = "launcher_class";
    private static final String LOCK_CLASS = "lock_class";
    private static final String PACKAGE = "e_package";

    private static final String DEFAULT_THEME_PACKAGE = "";
    private Context context;
    private SharedPreferences pref;

    public LauncherPref(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREFFILE, Context.MODE_PRIVATE);
    }

    public boolean isLauncherAlive(){
        return pref.getBoolean("isLauncherAlive", false);
    }

    public void setLauncherAlive(boolean alive){
        Logger.d("LauncherPref", "setLauncherAlive: " + alive);
        pref.edit().putBoolean("isLauncherAlive", alive).apply();
    }

    public void setHomeHash(int hash){
        pref.edit().putInt("homeHash", hash).apply();
    }

    public int getHomeHash(){
        return pref.getInt("homeHash", 0);
    }

    public DLIntent getLauncherIntent() {
        // Until a theme is applied, the launcher resolves to this app's own package and the class
        // named by the THEME2_CLASS_NAME metadata.
        String pkg = pref.getString(PACKAGE, context.getPackageName());
        String cls = pref.getString(LAUNCHER_CLASS, Methods.getMetaData("THEME2_CLASS_NAME"));

        return new DLIntent(pkg, cls);
    }

    /**
     * Only the package and launcher class are written. getLockerIntent therefore combines the new
     * package with the lock class key's existing value, or with its default.
     */
    public void apply(Theme theme) {
        pref.edit()
                .putString(PACKAGE, theme.getPackageName())
                .putString(LAUNCHER_CLASS, theme.getClassName())
                .apply();
    }

	public DLIntent getLockerIntent() {
        String pkg = pref.getString(PACKAGE, DEFAULT_THEME_PACKAGE);
        String cls = pref.getString(LOCK_CLASS, "");
        return new DLIntent(pkg, cls);
    }
}
