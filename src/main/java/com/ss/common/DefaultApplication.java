package com.ss.common;

import android.app.Application;

import android.os.Handler;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;

import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.core.AppConfiguration;
import cn.leancloud.core.LeanCloud;
import io.reactivex.schedulers.Schedulers;

public class DefaultApplication extends Application {

    private static DefaultApplication instance;

    // true once the ads SDK is ready; the app drawer waits for it before loading ads
    private boolean initiated = false;

    public static DefaultApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
        // LeanCloud: cache in the app's cache dir, callbacks on the main thread, server from the leancloud_server_url setting
        String cache = getCacheDir() + "/leancloud/";
        AppConfiguration.configCacheSettings(cache, cache, cache, cache, cache, cache, new InMemorySetting());
        Handler main = new Handler(Looper.getMainLooper());
        AppConfiguration.config(true, () -> Schedulers.from(main::post));
        LeanCloud.initialize(getString(R.string.leancloud_app_id), getString(R.string.leancloud_app_key), getString(R.string.leancloud_server_url));
        // no ads SDK to start here, so ads may load right away
        initiated = true;
    }

    public boolean isInitiated() {
        return initiated;
    }

    public void setInitiated(boolean initiated) {
        this.initiated = initiated;
    }
}
