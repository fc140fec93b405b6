// Stand-in for DynamicLoad (not served): base of an activity hosted by another one ("that"): context, views and window are the host's.
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DLBasePluginActivity extends Activity implements DLPlugin {
    public static final int FROM_INTERNAL = 0, FROM_EXTERNAL = 1;

    /** The activity on screen: the host once attached, else this. */
    protected Activity that = this;
    protected int mFrom = FROM_INTERNAL;
    /**
     * A package name here, where the library passes a plugin-package object instead.
     */
    protected String mPluginPackage;

    @Override
    public void attach(Activity proxyActivity, String pluginPackage) {
        that = proxyActivity;
        // Hosting is decided here at attach; the library's plugin activity instead reads it in
        // onCreate from the saved-state Bundle.
        mFrom = FROM_EXTERNAL;
        mPluginPackage = pluginPackage;
        attachBaseContext(proxyActivity);
    }

    private boolean hosted() {
        return mFrom == FROM_EXTERNAL;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!hosted()) super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (!hosted()) super.onStart();
    }

    @Override
    public void onResume() {
        if (!hosted()) super.onResume();
    }

    @Override
    public void onPause() {
        if (!hosted()) super.onPause();
    }

    @Override
    public void onStop() {
        if (!hosted()) super.onStop();
    }

    @Override
    public void onDestroy() {
        if (!hosted()) super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!hosted()) super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!hosted()) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!hosted()) super.onBackPressed();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (hosted()) that.setContentView(layoutResID);
        else super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        if (hosted()) that.setContentView(view);
        else super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (hosted()) that.setContentView(view, params);
        else super.setContentView(view, params);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return hosted() ? that.<T>findViewById(id) : super.<T>findViewById(id);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return hosted() ? that.getLayoutInflater() : super.getLayoutInflater();
    }

    @Override
    public Window getWindow() {
        return hosted() ? that.getWindow() : super.getWindow();
    }

    @Override
    public WindowManager getWindowManager() {
        return hosted() ? that.getWindowManager() : super.getWindowManager();
    }

    @Override
    public Intent getIntent() {
        return hosted() ? that.getIntent() : super.getIntent();
    }

    @Override
    public Object getSystemService(String name) {
        return hosted() ? that.getSystemService(name) : super.getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        return hosted() ? that.getTheme() : super.getTheme();
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (hosted()) that.startActivity(intent, options);
        else super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (hosted()) that.startActivityForResult(intent, requestCode, options);
        else super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void finish() {
        if (hosted()) that.finish();
        else super.finish();
    }

    @Override
    public boolean isFinishing() {
        return hosted() ? that.isFinishing() : super.isFinishing();
    }
}
