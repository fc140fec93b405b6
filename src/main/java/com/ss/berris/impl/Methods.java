/*
 * Static helpers that answer questions about this app's own install, mostly from its
 * PackageManager entries and manifest meta-data, reached through the application instance from
 * DefaultApplication. Package-name suffix, version code, version name, production and country
 * version are cached in static fields after the first successful lookup and never reset, so later
 * calls skip PackageManager. Flavor checks such as isPro, isChinaVersion and isAdsDisabled build
 * on these cached meta-data readers. The storage helpers pick the first usable directory from
 * external files, internal files, external cache and internal cache, in that order.
 */
package com.ss.berris.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.ss.common.DefaultApplication;
import com.ss.common.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Methods {

    /**
     * Null means not yet computed; isPro fills it from the production meta-data, and because it is
     * public a caller can assign it first to override that.
     */
    public static Boolean IS_PRO = null;
    /**
     * Holds the "version" meta-data; it stays null when the value can't be read, so
     * getCountryVersion looks it up again on the next call.
     */
    private static String version;
    private static String production;
    /**
     * When true, isTestVersion reports a test build whatever the version name is.
     */
    public static boolean DEBUG = false;

    public static String SUFFIX = null;

    /**
     * Derives a short tag from the dot-separated package name, keyed on its last segments:
     * "a.b.jarvis" gives "jarvisA", "a.pro.hud" gives "pro_hud", "a.free.pro" gives "free_pro",
     * and "a.b.launcher" gives "launcher". The result is cached in SUFFIX, and a preset SUFFIX is
     * returned unchanged.
     */
    public static String getPackageNameSuffix(Context context) {
        if(SUFFIX != null) {
            return SUFFIX;
        }

        String packageNameSuffix = context.getPackageName();
        try {
            String[] splited = packageNameSuffix.split("\\.");
            String lastSlice = splited[splited.length - 1];
            if("jarvis".equals(lastSlice)) {
                if("com.aris.launcher.jarvis".equals(packageNameSuffix)) {
                    SUFFIX = "jarvis";
                } else {
                    SUFFIX = "jarvisA";
                }
            } else if("hud".equals(lastSlice) && "pro".equals(splited[splited.length - 2])) {
                SUFFIX = "pro_hud";
            } else if("pro".equals(lastSlice)) {
                SUFFIX = splited[splited.length - 2] + "_" + lastSlice;
            } else {
                SUFFIX = lastSlice;
            }
            SUFFIX ="" + SUFFIX;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the whole package name becomes the suffix.
            SUFFIX = packageNameSuffix;
        }

        Logger.d("SUFFIX", SUFFIX);
        return SUFFIX;
    }

    /**
     * Reports whether the app has been updated since first install, by comparing the two install
     * timestamps; the formatted dates are only logged. A failed lookup yields false.
     */
    public static boolean installFromUpdate(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CANADA);
            String dateStr = dateFormat.format(new Date(packageInfo.firstInstallTime)) + "," + dateFormat.format(new Date(packageInfo.lastUpdateTime));
            Log.d("installFromUpdate", dateStr);
            return packageInfo.firstInstallTime != packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up any installed package by name, uncached, and returns 0 when it isn't installed.
     */
    public static int getVersionCode(String packageName) {
        Context context = DefaultApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * -1 marks "not loaded"; a failed lookup stores 0, so it is not retried.
     */
    private static int versionCode = -1;

    public static int getVersionCode() {

        if(versionCode == -1) {
            Context context = DefaultApplication.getInstance();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            }
        }
        
        return versionCode;
    }

    private static int versionNameCode = -1;
    public static int getVersionNameCode() {
        if(versionNameCode == -1) {
            String version = getVersionName().replaceAll("\\.", "");
            try {
                versionNameCode = Integer.parseInt(version);
                if(versionNameCode > 1000) {
                    versionNameCode /= 10;
                }
                Log.d("Methods", "version name: " + versionNameCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return versionNameCode;
    }

    public static boolean isTestVersion() {
        // An odd code marks a test build, so 123 is a test and 122 is not; a parse failure of -1
        // gives -1 % 2 == -1 in Java, which does not count as odd here.
        return getVersionNameCode() % 2 == 1 || DEBUG;
    }

    private static String versionName;

    /**
     * A failed lookup caches the empty string, so later calls don't query PackageManager again.
     */
    public static String getVersionName() {
        if(versionName == null) {
            try {
                Context context = DefaultApplication.getInstance();
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
        }
        return versionName;
    }

    /**
     * Returns null when the package can't be found; every meta-data reader below checks for that
     * before touching metaData.
     */
    private static ApplicationInfo getApplicationInfoForMetaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ApplicationInfo getApplicationInfoForMetaData() {
        return getApplicationInfoForMetaData(DefaultApplication.getInstance());
    }

    /**
     * Bundle.getBoolean yields false for an absent key, so a missing flag reads as false.
     */
    public static Boolean getBooleanMetaData(String key) {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if (ai != null) {
            boolean a = ai.metaData.getBoolean(key);
            Logger.d("getMetaData", key + " -> " + a);
            return a;
        }

        return false;
    }

    /**
     * Returns "" only when the application info is unavailable; an absent key gives null from
     * Bundle.getString, so callers may see either.
     */
    public static String getMetaData(String key) {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if (ai != null) {
            String a = ai.metaData.getString(key);
            Logger.d("getMetaData", key + " -> " + a);
            return a;
        }

        return "";
    }

    /**
     * Like the ad-agent and channel readers below, it reads one fixed key, giving "" without
     * application info and null when the key is absent.
     */
    public static String getThemeClassName() {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if( ai != null) {
            return ai.metaData.getString("THEME2_CLASS_NAME");
        }

        return "";
    }

    public static String getInterstitialAdAgent() {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if( ai != null) {
            return ai.metaData.getString("AD_AGENT_INTERSTITIAL");
        }

        return "";
    }

    public static String getBannerAdAgent() {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if( ai != null) {
            return ai.metaData.getString("AD_AGENT_BANNER");
        }

        return "";
    }

    public static String getNativeAdAgent() {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if( ai != null) {
            return ai.metaData.getString("AD_AGENT_NATIVE");
        }

        return "";
    }

    public static String getRewardAdAgent() {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if( ai != null) {
            return ai.metaData.getString("AD_AGENT_REWARD");
        }

        return "";
    }

    public static String getChannel() {
        ApplicationInfo ai = getApplicationInfoForMetaData();
        if( ai != null) {
            return ai.metaData.getString("UMENG_CHANNEL");
        }

        return "";
    }
    /**
     * Calling equals on the literal keeps a null country version from throwing; it simply yields
     * false.
     */
    public static boolean isDogerVersion() {
        return "doger".equals(Methods.getCountryVersion());
    }

    public static boolean isAdsDisabled() {
        // The china country version disables ads outright; otherwise ads are off unless the
        // adsEnabled meta-data is true, so a missing flag also disables them.
        if(isChinaVersion()) {
            return true;
        }
        return !getBooleanMetaData("adsEnabled");
    }

    public static String getBranch() {
        return getMetaData("branch");
    }

    public static boolean isPrankBranch() {
        return "a9is".equals(Methods.getBranch());
    }

    public static boolean isChinaVersion() {
        return "china".equals(Methods.getCountryVersion());
    }

    /**
     * Returns a URL prefix that callers append an app id or package name to, chosen by country
     * version.
     */
    public static String getMarketDomain() {
        if(Methods.isChinaVersion()) {
            return "https://www.coolapk.com/apk/";
        }

        return "https://play.google.com/store/apps/details?id=";
    }

    public static String getLang() {
        // Returns the default locale's country code, such as "US", not its language.
        return Locale.getDefault().getCountry();
    }

    public static boolean isPro() {
        // A null production value gives false, and that false is cached.
        if(IS_PRO == null) {
            IS_PRO = "pro".equals(getProduction());
        }
        return IS_PRO;
    }

    public static String getProduction() {
        // Only a non-null result is kept; a missing value is looked up again on every call.
        if(production == null) {
            ApplicationInfo ai = getApplicationInfoForMetaData();
            if (ai != null) {
                production = ai.metaData.getString("production");
            }
        }

        return production;
    }

    public static String getCountryVersion() {
        if(version == null) {
            ApplicationInfo ai = getApplicationInfoForMetaData();
            if (ai != null) {
                version = ai.metaData.getString("version");
            }
        }

        return version;
    }

    //external files -> internal files -> cache
    public static String getFileDirs(String folder) {
        // For each base directory the folder is created if missing; the result of mkdirs is not
        // checked, because the read and write test afterwards decides whether that base is used.
        // Returns an absolute path, or whatever getCacheDirs returns when both file bases fail.
        Context context = DefaultApplication.getInstance();

        // get external dir first
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            File f = new File(file, folder);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (f.canRead() && f.canWrite()) {
                return f.getAbsolutePath();
            }
        }

        //  internal
        file = context.getFilesDir();
        if (file != null) {
            File f = new File(file, folder);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (f.canRead() && f.canWrite()) {
                return f.getAbsolutePath();
            }
        }

        //then get cache dir
        return getCacheDirs(folder);
    }

    public static String getCacheDirs(String folder) {
        // Same check as getFileDirs over the external then internal cache directory; returns null
        // when neither yields a readable and writable folder.
        Context context = DefaultApplication.getInstance();

        // always on external first
        File file = context.getExternalCacheDir();
        if (file != null) {
            File f = new File(file, folder);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (f.canRead() && f.canWrite()) {
                return f.getAbsolutePath();
            }
        }

        //  internal
        file = context.getCacheDir();
        if (file != null) {
            File f = new File(file, folder);
            if (!f.exists()) {
                f.mkdirs();
            }
            if (f.canRead() && f.canWrite()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        // Reads the device's ANDROID_ID from secure settings through the given context's resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAPKDownloadDir() {
        // Resolves an "APK" subfolder through the full fallback chain, so the result can be null
        // if no base directory is usable.
        return getFileDirs("APK");
    }
}
