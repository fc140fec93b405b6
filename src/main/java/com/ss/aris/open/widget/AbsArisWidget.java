/*
 * Feeds a status widget from two sources. A broadcast receiver turns battery, Wi-Fi and Bluetooth
 * broadcasts into percent or state callbacks, and self-reposting main-thread tasks refresh time,
 * date and memory. start registers both once, guarded by started. onPause cancels the pending
 * tasks and onResume reposts them. onDestroy cancels and drops the tasks and unregisters the
 * receiver, so a later resume starts everything afresh.
 */
package com.ss.aris.open.widget;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget showing the device status: time, date, memory, battery, Wi-Fi and Bluetooth,
 * refreshed by interval tasks while resumed. It starts on its first resume (or start()).
 */
public abstract class AbsArisWidget extends ArisWidget {

    /**
     * All tasks run on the main thread, so subclasses may touch their views in the refresh
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the exact Runnable objects that were posted, because removeCallbacks only cancels
     * those same instances.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private boolean started = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = String.valueOf(intent.getAction());
            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Scales the level to 0–100, e.g. level 45 of scale 50 gives 90. Math.max
                    // keeps a scale of 0 from dividing by zero.
                    onBatteryPercentChanged(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / Math.max(scale, 1));
                    onBatteryStatusChanged(batteryStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0)));
                    break;
                case WifiManager.RSSI_CHANGED_ACTION:
                    // Asking for 101 levels maps the RSSI onto a 0–100 scale. A missing extra is
                    // read as -100 dBm.
                    onWiFiSignalChanged(WifiManager.calculateSignalLevel(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -100), 101));
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    onWiFiStatusChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    onBluetoothStatusChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -100);
                    // Maps -100 dBm to 0 and -50 dBm to 100, e.g. -75 gives 50, clamped to that
                    // range.
                    onBluetoothSignalChanged(Math.max(0, Math.min(100, 2 * (rssi + 100))));
                    break;
            }
        }
    };

    private static String batteryStatus(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return "charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING: return "discharging";
            case BatteryManager.BATTERY_STATUS_FULL: return "full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "not charging";
            default: return "unknown";
        }
    }

    public abstract void refreshTime();

    public abstract void refreshDate();

    /** @param percent memory in use, % */
    public abstract void refreshMemory(int percent);

    public abstract void onBatteryPercentChanged(int percent);

    public abstract void onWiFiSignalChanged(int percent);

    /**
     * The status and Bluetooth callbacks default to no-ops, so only subclasses that show them need
     * to override.
     */
    public void onBatteryStatusChanged(String status) {
    }

    public void onWiFiStatusChanged(int status) {
    }

    public void onBluetoothStatusChanged(int status) {
    }

    public void onBluetoothSignalChanged(int percent) {
    }

    /** registers the status receivers and the time/date/memory refreshing */
    public void start() {
        // A second call would register the receiver twice and post duplicate tasks.
        if (started) return;
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering.
        context.registerReceiver(receiver, filter);
        registerIntervalTask(this::refreshTime, 1000);
        registerIntervalTask(this::refreshDate, 60_000);
        registerIntervalTask(() -> refreshMemory(usedMemoryPercent(context)), 3000);
    }

    /** runs the task now and then every interval ms while the widget is resumed */
    protected void registerIntervalTask(final Runnable task, final long interval) {
        Runnable repeating = new Runnable() {
            @Override
            public void run() {
                task.run();
                // Reposting the same instance after each run makes the task repeat until
                // removeCallbacks cancels it.
                handler.postDelayed(this, interval);
            }
        };
        tasks.add(repeating);
        // While paused the task is only stored, and onResume posts it later.
        if (!hasPaused) handler.post(repeating);
    }

    /** memory in use, % (the status plugins share it) */
    public static int usedMemoryPercent(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Used percent, e.g. 4000 MB total with 1000 MB available gives 75. A zero total gives 0.
        return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    protected int getAvailableExternalMemory() {
        return availableExternalPercent();
    }

    /** free external storage, % (the status plugins share it) */
    public static int availableExternalPercent() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long total = stat.getTotalBytes();
            // Free percent of external storage. A zero total gives 0.
            return total <= 0 ? 0 : (int) (stat.getAvailableBytes() * 100 / total);
        } catch (IllegalArgumentException e) {
            // StatFs throws this for an unusable path, reported as 0.
            return 0;
        }
    }

    @Override
    public void onResume() {
        // Read before super.onResume, which may clear hasPaused.
        boolean wasPaused = hasPaused;
        super.onResume();
        // The first resume starts everything. Later resumes repost only after a pause, since
        // posting a task that is still running would double its rate.
        if (!started) start();
        else if (wasPaused) for (Runnable r : tasks) handler.post(r);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pending posts are cancelled, and the tasks stay stored for the next resume.
        for (Runnable r : tasks) handler.removeCallbacks(r);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Runnable r : tasks) handler.removeCallbacks(r);
        tasks.clear();
        // Unregistering a receiver that was never registered throws, hence the guard.
        if (started) context.unregisterReceiver(receiver);
        // Lets a later onResume call start again, re-registering the receiver and new tasks.
        started = false;
    }
}
