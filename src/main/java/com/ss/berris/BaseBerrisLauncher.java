/*
 * Extends a launcher base class with one-time setup and lifecycle flags. On the first content view
 * for the package it calls the onInstalled hook. On system ready it adds default folder aliases
 * from pipe scripts and saves one instant web-search entry, both guarded by a first-time flag
 * keyed by mFrom. An intent carrying an "apps" list is shown in the result view and sets a flag
 * that makes the next resume call skip the base resume.
 */
package com.ss.berris;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;
import com.ss.berris.impl.BerrisIcon;
import com.ss.berris.impl.BerrisIconPackManager;

import indi.shinado.piping.console.DefaultLauncher;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseBerrisLauncher extends DefaultLauncher {

    /**
     * Set once onDestroy has run and never cleared here; hasPaused is true between onPause and the
     * next onResume.
     */
    protected boolean hasDestroyed = false;
    protected boolean hasPaused = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        hasDestroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        hasPaused = false;
    }

    @Override
    protected void onInitCreate() {
        super.onInitCreate();
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();

        // The key includes the package name, so each package gets its own first-run check.
        if (configurations.isFirstTimeUsing("install:" + that.getPackageName())) {
            onInstalled();
        }
    }

    protected void onInstalled() {

    }

    @Override
    protected boolean doCreate() {
        Logger.d("DLBasePluginActivity", "doCreate=" + (that == null? "nil" : that.getPackageName()) );
        // Clearing the flag right after the check keeps this block to the first doCreate, which
        // turns off app install info display.
        if (configurations.isFirstTimeWith("berris_init_on_create")) {
            configurations.clearFirstTimeWith("berris_init_on_create");
            configurations.setDisplayAppInstallInfo(false);
        }

        return true;
    }

    @Override
    protected AbsIconPackManager getIpManager(String packName) {
        return new BerrisIconPackManager(that, packName, getIconMap());
    }

    protected Map<String, BerrisIcon> getIconMap() {
        return new HashMap<>();
    }

    @Override
    public void onSystemReady () {
        // Folder setup runs before the base onSystemReady.
        initFolder();

        super.onSystemReady();
    }

    private boolean isBerrisInstalled() {
        String pkg = getHostPackageName();
        return checkPackage(pkg);
    }

    protected abstract void animateOnResultsDisplayed();

    protected String getHostPackageName() {
        return "com.ss.berris";
    }


    private boolean checkPackage(String packageName) {
        // Null or empty names count as not installed; a lookup that throws NameNotFoundException
        // also maps to false.
        if (packageName == null || "".equals(packageName)) return false;

        try {
            getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void displayArrowAnimation(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            Animation animation = new AlphaAnimation(0.3f, 1.0f);
            animation.setStartOffset(i * 200);
            animation.setDuration(1000 - i * 200);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            view.startAnimation(animation);
        }
    }

    protected void initFolder() {
        // A null configurations skips setup entirely; the mFrom suffix gives each source value its
        // own one-time folder setup.
        if (configurations != null && configurations.isFirstTimeWith("folder_init_" + mFrom)) {
            configurations.clearFirstTimeWith("folder_init_" + mFrom);

            // Unregistering from EventBus while aliases are added means this object gets no events
            // posted during addAlias; it is registered again afterwards.
            EventBus.getDefault().unregister(this);
            addAlias();
            EventBus.getDefault().register(this);

            addWatcher();
        }
    }

    protected String[] getDefaultAppsInFolder() {
        return new String[] {
                "pipe://id=2/exe=com.android.contacts",
                "pipe://id=2/exe=com.android.camera",
                "pipe://id=2/exe=com.whatsapp",
                "pipe://id=2/exe=com.tencent.mm",
                "pipe://id=2/exe=com.facebook.katana",
                "pipe://id=2/exe=com.instagram.android"
        };
    }

    protected void addWatcher() {
        // Builds a script with id 4 from the URL-encoded query prefix, saves the entity, then
        // posts InstantRunChangeEvent to announce the change.
        InstantEntity googleSearch = new InstantEntity(
                getScript(4, "https://www.google.com/search?q="), "Google", "website"
        );
        googleSearch.save();

        EventBus.getDefault().post(new InstantRunChangeEvent());
    }

    private String getScript(int id, String exe) {
        String pipe = "pipe://id={id}/exe={exe}";
        try {
            return pipe.replace("{id}", id + "").replace("{exe}", URLEncoder.encode(exe, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    protected void addAlias() {
        String[] scripts = getDefaultAppsInFolder();

        for (String script: scripts) {
            // Scripts that resolve to no pipe are skipped without notice.
            Pipe pipe = mPipeManager.getPipeByScript(script);
            if (pipe != null) {
                addAlias(pipe);
            }
        }
    }

    protected void addAliasById(int id) {
        Logger.d("Alias", "add by id->" + id);
        BasePipe basePipe = mPipeManager.getBasePipeById(id);
        if (basePipe != null) {
            // Aliases the base pipe's default pipe; a missing base pipe or default pipe adds
            // nothing.
            Pipe pipe = basePipe.getDefaultPipe();
            if (pipe != null) {
                addAlias(pipe);
            }
        }
    }

    /**
     * Returns whether the pipe was handed to the pipe manager, false only for null.
     */
    protected boolean addAlias(Pipe pipe) {
        if (pipe != null) {
            mPipeManager.addAlias(pipe);
            return true;
        }

        return false;
    }

    protected void removeAlias(Pipe pipe) {
        // Null pipes are ignored.
        if (pipe != null) {
            mPipeManager.removeFromFolder(pipe);
        }
    }

    private boolean hasNewIntent = false;
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.d("DefaultLauncher", "onNewIntent");
        if (intent != null) {
            // Only intents with an "apps" extra change state; the animation hook runs before the
            // results are set, and a null resultView still leaves hasNewIntent set.
            if (intent.hasExtra("apps")) {
                hasNewIntent = true;
                animateOnResultsDisplayed();
                ArrayList results = intent.getParcelableArrayListExtra("apps");
                if (resultView != null) {
                    resultView.displayResult(results);
                }
            }
        }

    }

    @Override
    public void resume(boolean resume) {
        // Consumes the flag set by onNewIntent, so only the first resume after an apps intent
        // skips the base resume.
        if (hasNewIntent) {
            hasNewIntent = false;
            return;
        }

        super.resume(resume);
    }


    protected void log(String log) {
        Logger.d("DefaultLauncher", log);
    }

    public void reset() {
        // Runs the install hook again without checking or changing any first-time flag.
        onInstalled();
    }


}
