/*
 * Shows a system dashboard inside a console plugin: label/value text pairs, a memory progress bar
 * and a line chart. Values come from build constants and the memory figures inherited from
 * BaseMemoryChartPlugin. Date and battery fields are refreshed through callbacks. The chart is
 * driven by a LineChartPresenter built in onCreateView and then forwarded each lifecycle step. So
 * onCreateView must run before any other override reads the lateinit fields.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.memory.LineChartPresenter
import com.ss.berris.impl.Methods
import com.ss.views.ProgressLineView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lecho.lib.hellocharts.view.LineChartView

class EdexPlugin(context: Context, console: Console, parent: ViewGroup?) : BaseMemoryChartPlugin(context, console, parent) {

    override fun hasBoundaries(): Boolean = false

    override fun hasMemoryInfo(): Boolean = true

    /**
     * Fields come in pairs: a value view such as powerTv gets the dimmed colour in applyColor, and
     * its label partner such as powerLbTv gets the full colour.
     */
    private lateinit var dateTv: TextView
    private lateinit var yearTv: TextView
    private lateinit var powerTv: TextView
    private lateinit var powerLbTv: TextView
    private lateinit var storageTv: TextView
    private lateinit var storageLbTv: TextView
    private lateinit var versionTv: TextView
    private lateinit var verLbTv: TextView
    private lateinit var systemTv: TextView
    private lateinit var sysLbTv: TextView
    private lateinit var codeLbTv: TextView
    private lateinit var codeTv: TextView
    private lateinit var androidLbTv: TextView
    private lateinit var androidTv: TextView
    private lateinit var memoryProgressView: ProgressLineView
    private lateinit var presenter: LineChartPresenter

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_edex, parent, false)

        yearTv = view.findViewById(R.id.yearTv)
        dateTv = view.findViewById(R.id.dateTv)

        powerLbTv = view.findViewById(R.id.powerLbTv)
        powerTv = view.findViewById(R.id.powerValTv)

        storageLbTv = view.findViewById(R.id.storageLbTv)
        storageTv = view.findViewById(R.id.storageValTv)

        verLbTv = view.findViewById(R.id.verLbTv)
        versionTv = view.findViewById(R.id.verValTv)

        sysLbTv = view.findViewById(R.id.sysLbTv)
        systemTv = view.findViewById(R.id.sysValTv)

        codeLbTv = view.findViewById(R.id.codeLbTv)
        codeTv = view.findViewById(R.id.codeValTv)

        androidLbTv = view.findViewById(R.id.androidLbTv)
        androidTv = view.findViewById(R.id.androidValTv)

        memoryProgressView = view.findViewById(R.id.memoryProgressView)

        // The presenter only wraps the chart view here; its own onCreate is deferred until
        // onStart.
        presenter = LineChartPresenter(mContext, view.findViewById<LineChartView>(R.id.lineChartView))

        return view
    }

    override fun onStart() {
        super.onStart()

        // Memory and storage figures are read once per start and are not refreshed later; storage
        // shows availableExternalMemory with a percent sign appended.
        memoryProgressView.setProgress(memoryInfo)

        storageTv.text = "${availableExternalMemory}%"

        versionTv.text = Methods.getVersionName()
        systemTv.text = Build.ID
        // The API level is shown as a plain integer, so an SDK_INT of 33 shows as "33".
        androidTv.text = Build.VERSION.SDK_INT.toString()
        codeTv.text = Build.DISPLAY


        // The presenter's onCreate runs on every onStart, after the text fields are filled.
        presenter.onCreate()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onCurrentTimeChanged(time: String) {
    }

    /**
     * The passed string is ignored and the current clock is formatted in an English locale
     * instead. The year field always gets four digits and the date field an abbreviated month with
     * a two-digit day, whatever the device language.
     */
    override fun onCurrentDateChanged(date: String) {
        super.onCurrentDateChanged(date)
        val d = Date()
        yearTv.text = SimpleDateFormat("yyyy", Locale.ENGLISH).format(d)
        dateTv.text = SimpleDateFormat("MMM dd", Locale.ENGLISH).format(d)
    }

    override fun onBatteryPercentChanged(percent: Int) {
        // The percent is shown as given with no range check, so 57 becomes "57%".
        powerTv.text = "$percent%"
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        // An alpha of 153 out of 255 makes value text about 60% opaque, while labels, the progress
        // bar and the chart keep the full colour.
        val colorWithAlpha = ColorUtils.setAlphaComponent(color, 153)
        yearTv.setTextColor(colorWithAlpha)
        dateTv.setTextColor(color)
        powerTv.setTextColor(colorWithAlpha)
        powerLbTv.setTextColor(color)
        storageTv.setTextColor(colorWithAlpha)
        storageLbTv.setTextColor(color)
        versionTv.setTextColor(colorWithAlpha)
        verLbTv.setTextColor(color)
        systemTv.setTextColor(colorWithAlpha)
        sysLbTv.setTextColor(color)
        codeTv.setTextColor(colorWithAlpha)
        codeLbTv.setTextColor(color)
        androidTv.setTextColor(colorWithAlpha)
        androidLbTv.setTextColor(color)
        memoryProgressView.color = color
        presenter.color = color

        // This view is looked up from contentView on every call instead of being cached in a
        // field.
        contentView.findViewById<TextView>(R.id.memoryTextTv).setTextColor(color)
    }

    override fun cleanMemory(fastClean: Boolean) {
        // The base clean always runs; the chart's clean animation starts only for a fast clean,
        // with an empty completion callback.
        super.cleanMemory(fastClean)
        if (fastClean) {
            presenter.startSystemClean { }
        }
    }
}
