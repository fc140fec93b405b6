/*
 * Base for plugins that show device status; subclasses override the empty hooks. Battery changes
 * come from an ACTION_BATTERY_CHANGED receiver. A one-second main-looper ticker reports time and
 * date only when their formatted text changes, and memory in use on every third tick, firing
 * onMemoryInsufficient each time use climbs above 85%. onStart registers the receiver once and
 * starts the ticker; onResume restarts the ticker only after that; onPause stops it; onDestroy
 * stops it and unregisters. cleanMemory kills the background processes of non-system apps other
 * than this one, then reports usage with cleaned set.
 */
package com.ss.arison.plugins;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.widget.AbsArisWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A plugin showing the device status: battery (percent, status), time and date (refreshed every second
 * while visible), memory in use (refreshed every 3 s, insufficient above 85%) and free storage.
 */
public abstract class AbsStatusPlugin extends AbsPlugin {

    private static final int MEMORY_INSUFFICIENT = 85;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    private final SimpleDateFormat dateSdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * The last values sent to the hooks; they start empty, so the first tick reports both.
     */
    private String time = "", date = "";
    private int tick = 0;
    /**
     * registered prevents double registration and unbalanced unregistering. insufficient remembers
     * the last memory state, so the warning fires only when use rises past the limit.
     */
    private boolean registered = false, insufficient = false;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The level is scaled to percent, so level 45 of scale 50 gives 90; a scale of 0 or
            // below is treated as 1.
            onBatteryPercentChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / Math.max(scale, 1));
            onBatteryStatusChanged(batteryStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)));
        }
    };

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            String t = timeSdf.format(now), d = dateSdf.format(now);
            if (!t.equals(time)) onCurrentTimeChanged(time = t);
            if (!d.equals(date)) onCurrentDateChanged(date = d);
            // tick starts at 0, so memory is read on the first run and then every third run (0, 3,
            // 6 …), about every 3 s.
            if (tick++ % 3 == 0) {
                int memory = getMemoryInfo();
                onMemoryPercentChanged(memory, false);
                boolean low = memory > MEMORY_INSUFFICIENT;
                // For example, readings of 80, 90, 92, 70 and 88 fire the warning at 90 and again
                // at 88.
                if (low && !insufficient) onMemoryInsufficient();
                insufficient = low;
            }
            handler.postDelayed(this, 1000);
        }
    };

    public AbsStatusPlugin(Context context, Console console, ViewGroup parent) {
        super(context, console, parent);
    }

    private static String batteryStatus(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return "CHARGING";
            case BatteryManager.BATTERY_STATUS_DISCHARGING: return "DISCHARGING";
            case BatteryManager.BATTERY_STATUS_FULL: return "FULL";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "NOT CHARGING";
            default: return "UNKNOWN";
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!registered) {
            registered = true;
            getMContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        handler.removeCallbacks(ticker);
        // Runs one tick at once, and that tick posts the next; removing any pending tick first
        // keeps a single loop.
        ticker.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the receiver has not been registered yet, onResume leaves the ticker stopped.
        if (registered) {
            handler.removeCallbacks(ticker);
            ticker.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(ticker);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(ticker);
        if (registered) getMContext().unregisterReceiver(batteryReceiver);
        registered = false;
    }

    public void onBatteryPercentChanged(int percent) {
    }

    public void onBatteryStatusChanged(String status) {
    }

    public void onCurrentTimeChanged(String time) {
    }

    /** @param date "dd MMM yyyy" */
    public void onCurrentDateChanged(String date) {
    }

    public void onMemoryPercentChanged(int percent, boolean cleaned) {
    }

    public void onMemoryInsufficient() {
    }

    /** memory in use, % */
    public int getMemoryInfo() {
        return AbsArisWidget.usedMemoryPercent(getMContext());
    }

    /** free external storage, % */
    public int getAvailableExternalMemory() {
        return AbsArisWidget.availableExternalPercent();
    }

    public void cleanMemory() {
        cleanMemory(true);
    }

    /** kills the other apps' background processes, then reports the memory in use */
    public void cleanMemory(boolean fastClean) {
        ActivityManager am = activityManager();
        String self = getMContext().getPackageName();
        for (ApplicationInfo app : getMContext().getPackageManager().getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !self.equals(app.packageName))
                am.killBackgroundProcesses(app.packageName);
        }
        // Reset so that the next reading above 85% warns again.
        insufficient = false;
        onMemoryPercentChanged(getMemoryInfo(), true);
    }

    private ActivityManager activityManager() {
        return (ActivityManager) getMContext().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
