/*
 * Renders a terminal-style status widget. getView inflates the layout once and fills bar gauges
 * for two random lines and for storage. It also builds a process table from fixed names with
 * random figures, applies the console's typeface, and registers a repeating task. The host calls
 * refreshMemory, onBatteryPercentChanged and onWiFiSignalChanged to redraw their gauges. Each
 * gauge is a title TextView ending in a colored bar from getBar, plus a value TextView showing the
 * percent and the closing bracket. The repeating refreshTableRows keeps a tick counter that drives
 * time and date refreshes, random green row highlights and new kB figures in each row's size cell.
 * Every update is skipped until getView has run, because the view fields stay null until then.
 */
package com.ss.arison.console

import android.graphics.Color
import android.graphics.Typeface
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.common.util.CommonUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConsoleTerminalWidget : AbsArisWidget() {

    /**
     * Redraws the memory gauge. For example, percent 42 gives the title "MEMORY [" plus 8 bars and
     * the value "42%]". Both lookups go through view?, so calls made before getView do nothing.
     */
    override fun refreshMemory(percent: Int) {
        view?.findViewById<TextView>(R.id.memory_title)?.let {
            val title = TextUtils.concat("MEMORY [", getBar(percent.toLong()))
            it.text = getColoredTitle(title)
        }
        view?.findViewById<TextView>(R.id.memory_value)?.let {
            it.text = TextUtils.concat(getColoredValue("$percent%"), "]")
        }
    }

    /**
     * Same two-part gauge as refreshMemory. "BATTERY[" is also 8 characters, so the bars start in
     * the same column as the other gauges.
     */
    override fun onBatteryPercentChanged(percent: Int) {
        view?.findViewById<TextView>(R.id.battery_title)?.let {
            val title = TextUtils.concat("BATTERY[", getBar(percent.toLong()))
            it.text = getColoredTitle(title)
        }
        view?.findViewById<TextView>(R.id.battery_value)?.let {
            it.text = TextUtils.concat(getColoredValue("$percent%"), "]")
        }
    }

    /**
     * The label is padded with spaces to 8 characters to keep the same alignment. A percent of 0
     * shows "NA" instead of bars.
     */
    override fun onWiFiSignalChanged(percent: Int) {
        view?.findViewById<TextView>(R.id.wifi_title)?.let {
            val title = TextUtils.concat("WIFI   [", getBar(percent.toLong()))
            it.text = getColoredTitle(title)
        }
        view?.findViewById<TextView>(R.id.wifi_value)?.let {
            it.text = TextUtils.concat(getColoredValue("$percent%"), "]")
        }
    }

    var count = 0
    /**
     * Inflated root, created once in getView. It stays null until then, and the refresh hooks
     * depend on that to skip work.
     */
    private var view: View? = null
    /**
     * These text lines are updated by refreshTime and refreshDate and are assigned only in
     * getView.
     */
    private var timeTv: TextView? = null
    private var dateTv: TextView? = null
    private var systemInfoTv: TextView? = null
    override fun getView(parent: ViewGroup): View {
        // Inflation and all setup below run only on the first call. Later calls return the cached
        // view, so the interval task is registered once.
        if (view == null) {
            // attachToRoot is false because the caller adds the returned view to parent.
            view = LayoutInflater.from(context).inflate(
                R.layout.layout_widget_terminal, parent,
                false
            )
            systemInfoTv = view!!.findViewById(R.id.system_message1)
            timeTv = view!!.findViewById(R.id.system_message3)
            dateTv = view!!.findViewById(R.id.system_message4)

            // The "1" and "2" gauges are set once here from CommonUtil.getRandom and are never
            // refreshed afterward.
            var percent = CommonUtil.getRandom(50, 20)
            view?.findViewById<TextView>(R.id.line1_title)?.let {
                val title = TextUtils.concat("1      [", getBar(percent.toLong()))
                it.text = getColoredTitle(title)
            }
            view?.findViewById<TextView>(R.id.line1_value)?.let {
                it.text = TextUtils.concat(getColoredValue("$percent%"), "]")
            }

            percent = CommonUtil.getRandom(50, 20)
            view?.findViewById<TextView>(R.id.line2_title)?.let {
                val title = TextUtils.concat("2      [", getBar(percent.toLong()))
                it.text = getColoredTitle(title)
            }
            view?.findViewById<TextView>(R.id.line2_value)?.let {
                it.text = TextUtils.concat(getColoredValue("$percent%"), "]")
            }

            // The storage gauge takes its percent from getAvailableExternalMemory. Like the lines
            // above, it is set only at creation.
            percent = getAvailableExternalMemory()
            view?.findViewById<TextView>(R.id.storage_title)?.let {
                val title = TextUtils.concat("STORAGE[", getBar(percent.toLong()))
                it.text = getColoredTitle(title)
            }
            view?.findViewById<TextView>(R.id.storage_value)?.let {
                it.text = TextUtils.concat(getColoredValue("$percent%"), "]")
            }

            // Must be assigned before the addRow calls, which inflate against tableLayout and add
            // into it.
            tableLayout = view!!.findViewById(R.id.terminal_table)
            // Each row takes pid, package, status, size text, cpu percent, mem percent, priority
            // and command. The size text is replaced on every tick by refreshTableRows.
            addRow(
                "3102", "com.android.system", "R (running)",
                CommonUtil.getRandom(1000000, 300000).toString() + " kB",
                CommonUtil.getRandom(10, 10),
                CommonUtil.getRandom(5, 1),
                CommonUtil.getRandom(3000, 500),
                "usr/lib/android/system"
            )
            addRow(
                "2801", "com.android.phone", "I (idle)",
                CommonUtil.getRandom(500000, 100000).toString() + " kB",
                CommonUtil.getRandom(5, 4),
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3000, 500),
                "usr/lib/android/phone"
            )
            addRow(
                "3011", "and.system.wifi", "I (idle)",
                CommonUtil.getRandom(1000000, 50000).toString() + " kB",
                CommonUtil.getRandom(2, 1),
                1,
                CommonUtil.getRandom(3000, 500),
                "usr/lib/android/network"
            )
            addRow(
                "3801", "com.aris.monitor", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(5, 5),
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3500, 500),
                "amnt"
            )
            addRow(
                "1903", "com.aris.battery", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3500, 500),
                "batr"
            )
            addRow(
                "2340", "sys.user.cache", "I (idle)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                0,
                0,
                CommonUtil.getRandom(3500, 500),
                "usr/lib/application/com/aris"
            )
            addRow(
                "1034", "com.aris.intit", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3500, 500),
                "usr/lib/application/com/aris"
            )
            addRow(
                "2089", "com.aris.data", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3500, 500),
                "usr/lib/application/com/aris"
            )
            addRow(
                "2301", "com.aris.usr", "I (dile)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                0,
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3500, 500),
                "usr/lib/application/com/aris"
            )
            addRow(
                "1291", "com.android.bluetooth", "R (running)",
                CommonUtil.getRandom(1000000, 300000).toString() + " kB",
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(5, 1),
                CommonUtil.getRandom(3000, 500),
                "usr/lib/android/system"
            )
            addRow(
                "1920", "com.android.camera", "I (idle)",
                CommonUtil.getRandom(500000, 100000).toString() + " kB",
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3000, 500),
                "usr/lib/android/camera"
            )
            addRow(
                "1203", "and.system.bluetooth", "I (idle)",
                CommonUtil.getRandom(1000000, 50000).toString() + " kB",
                CommonUtil.getRandom(2, 1),
                1,
                CommonUtil.getRandom(3000, 500),
                "usr/lib/android/network"
            )
            addRow(
                "2019", "com.aris.taskmanager", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3500, 500),
                "tmgr"
            )
            addRow(
                "2001", "com.aris.pluginmgr", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3500, 500),
                "pmgr"
            )
            addRow(
                "2140", "com.aris.consoles", "I (idle)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                0,
                0,
                CommonUtil.getRandom(3500, 500),
                "conl"
            )
            addRow(
                "1312", "com.aris.bootstrap", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(1, 0),
                CommonUtil.getRandom(1, 0),
                CommonUtil.getRandom(3500, 500),
                "boot"
            )
            addRow(
                "2189", "com.aris.data", "R (running)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3, 0),
                CommonUtil.getRandom(3500, 500),
                "usr/lib/application/com/aris"
            )
            addRow(
                "2101", "com.aris.usr", "I (dile)",
                CommonUtil.getRandom(1000000, 150000).toString() + " kB",
                0,
                CommonUtil.getRandom(3, 1),
                CommonUtil.getRandom(3500, 500),
                "usr/lib/application/com/aris"
            )

            // The typeface comes from the console, which must be a DeviceConsole; otherwise the
            // cast throws ClassCastException.
            val typeface = (console as DeviceConsole).typeface

            // Called after every row is added, so the recursive walk also reaches each row's
            // TextViews.
            setTypeface(typeface)

            // Each tick calls refreshTableRows, which also drives the time and date lines.
            registerIntervalTask({ refreshTableRows() }, 200)
        }
        return view!!
    }

    override fun refreshDate() {
        dateTv?.text = dateSdf.format(Date())
    }

    /**
     * Holds a header row at index 0, followed by the rows added by addRow.
     */
    private var tableLayout: TableLayout? = null
    /**
     * Tick counter, incremented once per refreshTableRows call while the table exists.
     */
    private var tableRowChangeCount = 0
    private fun refreshTableRows() {
        if (tableLayout != null) {

            // 4 - 1 is 3, so rows are restyled on ticks 0, 3, 6 and so on. Time refreshes on every
            // 5th tick and the date on every 300th. All three fire on tick 0, so the first tick
            // fills the time and date lines.
            val changeStyle = tableRowChangeCount % (4 - 1) == 0
            val changeTime = tableRowChangeCount % 5 == 0
            val changeDate = tableRowChangeCount % 300 == 0

            if (changeTime) {
                refreshTime()
            }
            if (changeDate) {
                refreshDate()
            }

            // Incremented after the checks, so each modulo test above sees the count before this
            // tick.
            tableRowChangeCount++
            var colors = 0

            // Row 0 is the table header, so start at 1
            for (i in 1 until tableLayout!!.childCount) {
                val view = tableLayout!!.getChildAt(i)
                // colors counts the rows turned green in this pass. Once two are green, further
                // picks are set transparent, so a restyle pass leaves at most two highlighted
                // rows.
                if (changeStyle) {
                    // A row is picked when the random value is a multiple of 6 (4 + 2).
                    if (CommonUtil.getRandom(
                            4 + 2,
                            0
                        ) % (4 + 2) == 0
                    ) {
                        view.setBackgroundColor(if (colors++ < 2) Color.GREEN else Color.TRANSPARENT)
                    } else {
                        view.setBackgroundColor(Color.TRANSPARENT)
                    }
                }

                // text_row5 is the size column (see addRow), so its kB figure changes every tick.
                // Rows without that id are left alone.
                val text = view.findViewById<TextView>(R.id.text_row5)
                if (text != null) {
                    text.text = CommonUtil.getRandom(50000, 100000).toString() + " kB"
                }
            }
        }
    }

    /**
     * Locale.ENGLISH keeps day and month names independent of the device locale.
     */
    private val timeSdf = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    private val dateSdf = SimpleDateFormat("EEE MMM dd zzz yyyy", Locale.ENGLISH)

    override fun refreshTime() {
        // The task and thread counts are fresh random values on each call and are not read from
        // the system.
        systemInfoTv?.text =
            "Task: " + CommonUtil.getRandom(15, 130) + ", thr: " +
                    CommonUtil.getRandom(3, 6) + " running"
        timeTv?.text = "Current time: " + timeSdf.format(Date())
    }

    private fun addRow(
        pid: String, pkg: String, status: String, size: String,
        cpu: Int, mem: Int, pri: Int, command: String
    ) {
        // Inflated with tableLayout as parent so it gets layout params, but attached only by
        // addView at the end. If tableLayout is null, the row is built and then dropped.
        val row =
            LayoutInflater.from(context).inflate(
                R.layout.layout_widget_terminal_row, tableLayout, false
            )
        // Uses the same multiple-of-6 pick as refreshTableRows but without the two-row cap, so any
        // number of rows may start green.
        if (CommonUtil.getRandom(4 + 2, 0) % (4 + 2) == 0) {
            row.setBackgroundColor(Color.GREEN)
        }
        row.findViewById<TextView>(R.id.text_row1).text = pid
        row.findViewById<TextView>(R.id.text_row2).text = pkg
        row.findViewById<TextView>(R.id.text_row3).text = status
        // Statuses starting with "R" get blue text; all other statuses get white.
        row.findViewById<TextView>(R.id.text_row3).setTextColor(
            Color.parseColor(
                if (status.startsWith("R")) "#215CF3"
                else "#FFFFFF"
            )
        )
        // Cells are filled by id: text_row4 takes pri and text_row5 takes size, so the column
        // order in the layout is not the parameter order.
        row.findViewById<TextView>(R.id.text_row4).text = pri.toString()
        row.findViewById<TextView>(R.id.text_row5).text = size
        row.findViewById<TextView>(R.id.text_row6).text = "$cpu%"
        row.findViewById<TextView>(R.id.text_row7).text = "$mem%"
        row.findViewById<TextView>(R.id.text_row8).text = command
        tableLayout?.addView(row)
    }

    override fun setTextColor(@ColorInt color: Int) {

    }

    /**
     * Grays the whole input. It is used for the "NN%" part, and the closing bracket is then
     * appended unstyled.
     */
    private fun getColoredValue(input: CharSequence): CharSequence {
        return SpannableString(input).apply {
            setSpan(
                ForegroundColorSpan(Color.parseColor("#666666")),
                0, input.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Colors only characters 0 to 7, which is the padded label such as "MEMORY " without its
     * bracket. The bar spans carried in by TextUtils.concat keep their own colors. Input shorter
     * than 7 characters makes setSpan throw.
     */
    private fun getColoredTitle(input: CharSequence): CharSequence {
        return SpannableString(input).apply {
            setSpan(
                ForegroundColorSpan(Color.parseColor("#7BFBFD")),
                0, 7,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun enter(then: () -> Unit, animation: Boolean) {
    }

    fun setTypeface(typeface: Typeface) {
        // Does nothing before getView has inflated the view.
        view?.let { setTypeface(it, typeface) }
    }

    private fun setTypeface(view: View, typeface: Typeface) {
        // Recurses into every ViewGroup so that nested TextViews, including table rows, get the
        // typeface. Other views are ignored.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setTypeface(view.getChildAt(i), typeface)
            }
        } else if (view is TextView) {
            view.typeface = typeface
        }
    }

    /**
     * Draws one bar per 5 percent: bars 0 to 4 are red, 5 to 9 yellow, and 10 onward green. For
     * example, 73 gives 14 bars (5 red, 5 yellow and 4 green), and 100 gives 20 bars.
     */
    private fun getBar(percent: Long): CharSequence {

        // Zero shows "NA" instead of an empty bar.
        if (percent == 0L) {
            return "NA"
        }
        // Integer truncation turns 1 to 4 percent into 0 bars. That is raised to 1 below, so any
        // nonzero value shows at least one bar.
        var bars = (percent / 5f).toInt()
        if (bars == 0) {
            bars = 1
        }

        val bar = with(StringBuilder()) {
            for (index in 0 until bars) {
                append("|")
            }
            toString()
        }
        return SpannableString(bar).apply {
            // Each span's end is bounded by bars, so no span reaches past the end of the string.
            if (bars < 5) {
                setSpan(
                    ForegroundColorSpan(Color.RED),
                    0, bars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                setSpan(
                    ForegroundColorSpan(Color.RED),
                    0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (bars < 10) {
                    setSpan(
                        ForegroundColorSpan(Color.YELLOW),
                        5, bars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    setSpan(
                        ForegroundColorSpan(Color.YELLOW),
                        5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    setSpan(
                        ForegroundColorSpan(Color.GREEN),
                        10, bars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
    }

    private val externalMemoryAvailable: Boolean
        /**
         * Returns true if external storage is mounted
         */
        get() {
            val state = Environment.getExternalStorageState()
            // Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) returns
            // false.
            return Environment.MEDIA_MOUNTED == state
        }

    /**
     * Divides by MEGA (1024) while the value is at least 1024, up to three times, naming the unit
     * KB, then MB, then GB. For example, 5,000,000 becomes 4882, then 4, giving "4MB". 1000 stays
     * "1,000" with no suffix.
     */
    private fun formatSize(size: Long): String {
        var size = size
        var suffix: String? = null
        if (size >= MEGA) {
            suffix = "KB"
            size /= MEGA
            if (size >= MEGA) {
                suffix = "MB"
                size /= MEGA
                if (size >= MEGA) {
                    suffix = "GB"
                    size /= MEGA
                }
            }
        }
        val result = StringBuilder(size.toString())

        // Inserts commas every three digits, working from the right toward the left so that each
        // insert leaves the smaller offsets still valid. A 7-digit string gets commas at offsets 4
        // and then 1.
        var commaOffset = result.length - 3
        while (commaOffset > 0) {
            result.insert(commaOffset, ',')
            commaOffset -= 3
        }

        if (suffix != null) {
            result.append(suffix)
        }
        return result.toString()
    }

    companion object {
        /**
         * Unit step for formatSize: each suffix level is a factor of 1024.
         */
        private const val MEGA: Long = 1024
    }
}
