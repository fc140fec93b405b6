/*
 * Shows a terminal-style status panel with bars for battery, Wi-Fi, memory and storage, plus a
 * process table. onCreate copies the console typeface and onCreateView wraps terminalLayout in an
 * inflated container. onStart registers the broadcast receiver and fills the memory, storage and
 * process rows; the battery and Wi-Fi rows are written only from receiver callbacks. Each title is
 * a label followed by getBar's coloured pipes, tinted by getColoredTitle, and each value is tinted
 * grey and closed with "]". onDestroy unregisters the receiver.
 */
package com.ss.arison.plugins.imp.terminal2

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import com.ss.common.util.CommonUtil

import java.io.IOException
import java.util.Locale

class TerminalPlugin(context: Context, console: Console, parent: ViewGroup?) : AbsPlugin(context, console, parent) {

    companion object {
        private const val INTERVAL = 20000
    }

    var count = 0
    /**
     * Created together with the plugin, so the refresh methods and the receiver can write into it
     * before onCreateView has added it to a parent.
     */
    private val terminalLayout = LayoutTerminal2Layout(context, null)

    /**
     * Free bytes are available blocks times block size, passed through formatSize. For example,
     * 2,000,000 blocks of 4096 bytes gives 8,192,000,000 bytes, which formatSize turns into "7GB".
     * It returns "NA" below API 18, where the Long getters are missing, or when storage is not
     * mounted.
     */
    private fun getAvailableExternalMemorySize(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (externalMemoryAvailable()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong
                formatSize(availableBlocks * blockSize)
            } else {
                "NA"
            }
        } else {
            "NA"
        }
    }

    /**
     * Returns the free share of external storage as a whole percent, truncated. For example, 30
     * free of 120 blocks gives 25. Because getBar shows 0 as "NA", the fallback of 0 also appears
     * as "NA".
     */
    private fun getAvailableExternalMemory(): Int {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (externalMemoryAvailable()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                // Both counts are floats so the division keeps its fraction. In Kotlin a NaN from
                // 0/0 converts to an Int of 0.
                val blockCount = stat.blockCountLong.toFloat()
                val availableBlocks = stat.availableBlocksLong.toFloat()
                (100 * (availableBlocks / blockCount)).toInt()
            } else {
                0
            }
        } else {
            0
        }
    }

    /**
     * Returns [title with bar, available MB text]. The percent is computed after both sizes are
     * cut to whole MB. For example, 1536 MB free of 4096 MB gives 0.375, which becomes 37.
     * totalMem needs API 16, so older devices get the "NA" bar.
     */
    private fun getMemoryInfo(): Array<CharSequence> {
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)


        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val percent = (100 * ((memoryInfo.availMem / 1048576L).toInt().toFloat() / (memoryInfo.totalMem / 1048576L).toInt())).toInt()

            arrayOf(
                    TextUtils.concat("MEM [", getBar(percent.toLong())),
                    String.format(Locale.ENGLISH, "%d MB", memoryInfo.availMem / 1048576L)
            )
        } else {


            arrayOf(
                    TextUtils.concat("MEM [", getBar(0)),
                    String.format(Locale.ENGLISH, "%d MB", memoryInfo.availMem / 1048576L)
            )
        }
    }

    /**
     * Returns a level from 0 to 99, because calculateSignalLevel is given 100 levels. It returns 0
     * when there is no active network or the active network is not Wi-Fi.
     */
    private fun getWiFiSignal(): Int {
        val conn = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = conn.getActiveNetworkInfo()
        var level = 0

        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                val wifiInfo = wifi.getConnectionInfo()
                level = WifiManager.calculateSignalLevel(wifiInfo.rssi, 100)

            }
        }

        return level
    }


    override fun onCreate() {
        super.onCreate()
        // The typeface is copied only from a DeviceConsole; any other console leaves the layout's
        // own font.
        if (mConsole is DeviceConsole) {
            terminalLayout.typeface = mConsole.typeface
        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered before anything else. refreshProcesses must run before
        // updateAnimation, because updateAnimation rewrites rows that refreshProcesses has just
        // rebuilt.
        registerReceiver()
        refreshProcesses()
        refreshMemory()
        updateAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is caught and printed here.
        try {
            mContext.unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getAction()
            if (Intent.ACTION_BATTERY_CHANGED == intent.getAction()) {

                // Percent is level divided by scale, times 100. For example, level 45 with scale
                // 100 gives 45.
                val percent = (intent.getIntExtra("level", -1) / intent.getIntExtra("scale", -1).toFloat() * 100).toInt()
                // getColoredTitle tints the first four characters, here "BAT ".
                terminalLayout.batterytitle.setText(getColoredTitle(TextUtils.concat("BAT [", getBar(percent.toLong()))))
                terminalLayout.batteryvalue.setText(TextUtils.concat(getColoredValue(percent.toString() + "%"), "]"))

            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {

                // A missing extra reads as 0, which is WIFI_STATE_DISABLING, so it shows
                // "WIFI[OFF".
                val state = when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_DISABLING -> "WIFI[OFF"
                    WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_ENABLING -> "WIFI[ON"
                    else -> "WIFI[NA"
                }

                val info = getNetworkInfo(context)
                // The state text is used only when the Wi-Fi network is not connected. The opening
                // bracket is closed by the "]" in the value view.
                if (info == null || !info.isConnected) {
                    terminalLayout.wifititle.setText(getColoredTitle(state))
                    terminalLayout.wifivalue.setText("]")
                } else {

                    val level = getWiFiSignal()
                    // The bar gets one pipe per 5 points of the 0–99 level, so at most 19 pipes. A
                    // level of 0 shows "NA".
                    terminalLayout.wifititle.setText(getColoredTitle(TextUtils.concat("WIFI[", getBar(getWiFiSignal().toLong()))))
                    terminalLayout.wifivalue.setText(TextUtils.concat(getColoredValue("SIG $level"), "]"))
                }
            }
        }

        // This asks for the Wi-Fi network directly, whatever network is active. getWiFiSignal
        // checks the active network instead, so a connected Wi-Fi that is not the active network
        // reads as signal 0.
        private fun getNetworkInfo(context: Context): NetworkInfo? {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        }

    }

    override fun onCreateView(parent: ViewGroup): View {
        // attachToRoot is false, so parent only supplies layout params. The returned container is
        // what holds terminalLayout.
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_terminal, parent, false) as ViewGroup

        view.addView(terminalLayout)
        return view
    }

    private fun externalMemoryAvailable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Divides by 1024 up to three times with integer truncation, then adds commas and the unit
     * with no space. For example, 1,048,000 bytes becomes 1023 KB, shown as "1,023KB". Input under
     * 1024 gets no suffix.
     */
    private fun formatSize(size: Long): String {
        var size = size
        var suffix: String? = null

        if (size >= 1024) {
            suffix = "KB"
            size /= 1024
            if (size >= 1024) {
                suffix = "MB"
                size /= 1024
                if (size >= 1024) {
                    suffix = "GB"
                    size /= 1024
                }
            }
        }

        val resultBuffer = java.lang.StringBuilder(size.toString())

        // Commas go in from the right every three digits. A 4-digit value gets one comma at offset
        // 1; a 7-digit value gets commas at offsets 4 and 1.
        var commaOffset = resultBuffer.length - 3
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',')
            commaOffset -= 3
        }

        if (suffix != null) resultBuffer.append(suffix)
        return resultBuffer.toString()
    }

    private fun registerReceiver() {
        // One filter carries both actions, so a single receiver serves battery and Wi-Fi.
        // ACTION_BATTERY_CHANGED is sticky, so the battery row is filled as soon as registration
        // happens.
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        ifilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        mContext.registerReceiver(mReceiver, ifilter)
    }

    private fun refreshMemory() {
        val memoryInfo = getMemoryInfo()
        terminalLayout.memorytitle.setText(getColoredTitle(memoryInfo[0]))
        terminalLayout.memoryvalue.setText(TextUtils.concat(getColoredValue(memoryInfo[1]), "]"))

        // The storage title uses the free percent and the value uses the formatted free size. Both
        // values come from separate StatFs reads.
        val percent = getAvailableExternalMemory()
        terminalLayout.storagetitle.setText(getColoredTitle(TextUtils.concat("ROM [", getBar(percent.toLong()))))
        terminalLayout.storagevalue.setText(TextUtils.concat(getColoredValue(getAvailableExternalMemorySize()), "]"))
    }

    private fun refreshProcesses() {

        // Old rows are cleared first so that repeated calls do not pile rows up.
        terminalLayout.removeAllRows()
        var added = 0
        // at most five real processes, followed by fixed placeholder rows
        for (process in ProcessManager.getRunningAppProcesses(mContext)) {
            try {
                // A process whose status cannot be read is skipped and does not count toward the
                // five.
                val status = process.status()
                terminalLayout.addRow(status.getValue("Pid"), status.getValue("Name"), status.getValue("State"), status.getValue("VmRSS"))
                if (++added >= 5) break
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        terminalLayout.addRow("3102", "android.system", "R (running)", CommonUtil.getRandom(1_000_000, 300_000).toString() + " kB")
        terminalLayout.addRow("2801", "android.phone", "I (idle)", CommonUtil.getRandom(500_000, 100_000).toString() + " kB")
        terminalLayout.addRow("3011", "system.wifi", "I (idle)", CommonUtil.getRandom(1_000_000, 50_000).toString() + " kB")
        terminalLayout.addRow("3801", "aris.monitor", "R (running)", CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")
        terminalLayout.addRow("1903", "system.bat", "R (running)", CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")
        terminalLayout.addRow("2340", "user.cache", "I (idle)", CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")
        terminalLayout.addRow("1034", "android.int", "R (running)", CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")
        terminalLayout.addRow("2089", "sys.data", "R (running)", CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")
        terminalLayout.addRow("2301", "sys.usr", "I (dile)", CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")

    }

    /**
     * Gives the rows at indices 1 to 5 new memory figures, using the same getRandom arguments as
     * the first five fixed rows. Which rows those are depends on how many real processes were
     * added before them. It runs once, from onStart.
     */
    private fun updateAnimation() {

        terminalLayout.updateRowMemory(1, CommonUtil.getRandom(1_000_000, 300_000).toString() + " kB")
        terminalLayout.updateRowMemory(2, CommonUtil.getRandom(500_000, 100_000).toString() + " kB")
        terminalLayout.updateRowMemory(3, CommonUtil.getRandom(1_000_000, 50_000).toString() + " kB")
        terminalLayout.updateRowMemory(4, CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")
        terminalLayout.updateRowMemory(5, CommonUtil.getRandom(1_000_000, 150_000).toString() + " kB")

    }


    /**
     * Grey covers the whole input.
     */
    private fun getColoredValue(input: CharSequence): CharSequence = SpannableString(input).apply {
        setSpan(ForegroundColorSpan(Color.parseColor("#666666")), 0, input.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun getColoredTitle(input: CharSequence): CharSequence = SpannableString(input).apply {

        // Only indices 0 to 4 are tinted, so every input must have at least four characters or
        // setSpan throws. All current titles ("MEM [", "ROM [", "BAT [", "WIFI[…") meet this.
        setSpan(ForegroundColorSpan(Color.parseColor("#7BFBFD")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Draws one pipe per 5 percent, truncated, with a minimum of one pipe. Pipes 1–5 are red, 6–10
     * yellow and 11 onward green. For example, 37 gives 7 pipes: 5 red and 2 yellow. 100 gives 20
     * pipes: 5 red, 5 yellow and 10 green.
     */
    private fun getBar(percent: Long): CharSequence {
        // Zero returns plain "NA" with no spans, so the fallbacks of 0 elsewhere in this class
        // appear as "NA".
        if (percent == 0L) return "NA"
        var c = (percent / 5f).toInt()
        if (c == 0) c = 1
        var bar = ""
        for (i in 0 until c) {
            bar += "|"
        }

        return SpannableString(bar).apply {
            if (c < 5) {
                setSpan(ForegroundColorSpan(Color.RED), 0, c, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                setSpan(ForegroundColorSpan(Color.RED), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (c < 10) {
                    setSpan(ForegroundColorSpan(Color.YELLOW), 5 , c, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    setSpan(ForegroundColorSpan(Color.YELLOW), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(ForegroundColorSpan(Color.GREEN), 10, c, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
    }


    override fun getTitle(): String {
        return "/sys/process"
    }
}
