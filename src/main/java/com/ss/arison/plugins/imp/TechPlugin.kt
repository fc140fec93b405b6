/*
 * Renders a dashboard panel with a clock, plus battery, storage and RAM readings, each shown as a
 * ring and a percentage label, next to a line chart driven by LineChartPresenter. onCreateView
 * inflates the layout, binds every view into lateinit fields and builds the presenter, so it must
 * run before any other override here or the first field access throws. Lifecycle overrides call
 * the superclass first and then forward to the presenter. Value callbacks push numbers straight
 * into labels and rings, and applyColor tints every bound view and the chart together.
 */
package com.ss.arison.plugins.imp

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.memory.LineChartPresenter
import com.ss.views.RingProgressView

import lecho.lib.hellocharts.view.LineChartView

class TechPlugin(
    context: Context,
    console: Console,
    parent: ViewGroup,
) : BaseMemoryChartPlugin(context, console, parent) {
    private lateinit var tv_time: TextView
    private lateinit var progress_battery_percent: RingProgressView
    private lateinit var tv_battery_percent: TextView
    private lateinit var tv_battery: TextView
    private lateinit var progress_storage_percent: RingProgressView
    private lateinit var tv_storage_percent: TextView
    private lateinit var tv_storage: TextView

    private lateinit var progress_ram_percent: RingProgressView
    private lateinit var tv_ram_percent: TextView
    private lateinit var tv_ram: TextView
    private lateinit var tv_memory_usage: TextView
    /**
     * Created in onCreateView around the chart view; the lifecycle overrides and applyColor all
     * forward to it, so it must exist before any of them runs.
     */
    private lateinit var presenter: LineChartPresenter

    override fun onCreateView(parent: ViewGroup): View {
        val contentView =
            LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_tech, parent, false)
        tv_time = contentView.findViewById(R.id.tv_time)
        progress_battery_percent = contentView.findViewById(R.id.progress_battery_percent)
        tv_battery_percent = contentView.findViewById(R.id.tv_battery_percent)
        tv_battery = contentView.findViewById(R.id.tv_battery)

        progress_storage_percent = contentView.findViewById(R.id.progress_storage_percent)
        tv_storage_percent = contentView.findViewById(R.id.tv_storage_percent)
        tv_storage = contentView.findViewById(R.id.tv_storage)

        progress_ram_percent = contentView.findViewById(R.id.progress_ram_percent)
        tv_ram_percent = contentView.findViewById(R.id.tv_ram_percent)
        tv_ram = contentView.findViewById(R.id.tv_ram)
        tv_memory_usage = contentView.findViewById(R.id.tv_memory_usage)

        val lineChartView: LineChartView = contentView.findViewById(R.id.lineChartView)
        presenter = LineChartPresenter(mContext, lineChartView)
        return contentView
    }

    override fun onStart() {
        super.onStart()
        // Storage is sampled once per onStart rather than by callback, so its ring and label stay
        // fixed until the next start; the same Int feeds both, e.g. 42 gives the label "42%" and
        // ring percent 42.
        val availableExternalMemory = getAvailableExternalMemory()
        tv_storage_percent.text = "$availableExternalMemory%"
        progress_storage_percent.setPercent(availableExternalMemory)
        // The presenter starts only after the superclass onStart and the storage reading; this
        // onCreate call is paired with presenter.onDestroy in onDestroy below.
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
        tv_time.text = time
    }

    @SuppressLint("SetTextI18n")
    override fun onBatteryPercentChanged(p: Int) {
        // p is used as given with no clamping to 0..100: p = 87 shows "87%" and sets the ring to
        // 87, and the RAM callback below formats the same way.
        tv_battery_percent.text = "$p%"
        progress_battery_percent.setPercent(p)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        tv_time.setTextColor(color)
        progress_battery_percent.setThemeColor(color)
        tv_battery_percent.setTextColor(color)
        tv_battery.setTextColor(color)
        progress_storage_percent.setThemeColor(color)
        tv_storage_percent.setTextColor(color)
        tv_storage.setTextColor(color)
        progress_ram_percent.setThemeColor(color)
        tv_ram_percent.setTextColor(color)
        tv_ram.setTextColor(color)
        tv_memory_usage.setTextColor(color)

        // The chart is recolored through the presenter's color property rather than by a direct
        // call on the chart view.
        presenter.color = color
    }

    override fun cleanMemory(fastClean: Boolean) {
        super.cleanMemory(fastClean)
        // Only a fast clean asks the presenter to run startSystemClean; a normal clean does just
        // what the superclass does.
        if (fastClean) {
            presenter.startSystemClean {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onMemoryPercentChanged(p: Int, cleaned: Boolean) {
        // The superclass receives the value and the cleaned flag first, before this plugin updates
        // its RAM ring and label; cleaned itself is not read here.
        super.onMemoryPercentChanged(p, cleaned)
        tv_ram_percent.text = "$p%"
        progress_ram_percent.setPercent(p)
    }

    override fun hasBoundaries(): Boolean {
        // Overrides the superclass answer with a constant false.
        return false
    }

}
