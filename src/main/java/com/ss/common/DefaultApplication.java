package com.ss.common;

import android.app.Application;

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
