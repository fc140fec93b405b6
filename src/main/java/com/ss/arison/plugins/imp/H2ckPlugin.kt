/*
 * Builds a status dashboard showing the time, a battery ring, storage and memory bars, a line
 * chart and a group of spinning rings. `onCreateView` binds every `lateinit` view and creates the
 * `LineChartPresenter`, so it must run before `onStart`, `applyColor` or the time and battery
 * callbacks. Lifecycle calls are passed on to the presenter: `onCreate` from `onStart`, then
 * `resume`, `pause` and `onDestroy`. `applyColor` pushes one colour to every widget and to the
 * presenter.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.memory.LineChartPresenter
import com.ss.views.ProgressLineView
import com.ss.views.RingProgressView
import lecho.lib.hellocharts.view.LineChartView

class H2ckPlugin constructor(
        context: Context,
        console: Console,
        parent: ViewGroup?,
) : BaseMemoryChartPlugin(context, console, parent) {

    private lateinit var presenter: LineChartPresenter
    private lateinit var memoryProgressView: ProgressLineView
    private lateinit var storageProgressView: ProgressLineView
    private lateinit var storageTv: TextView
    private lateinit var batteryTv: TextView
    private lateinit var batteryProgressView: RingProgressView
    private lateinit var time_tv: TextView

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_h2ck, parent, false)
        time_tv = view.findViewById(R.id.time_tv)
        batteryProgressView = view.findViewById(R.id.batteryProgressView)
        batteryTv = view.findViewById(R.id.batteryTv)
        storageTv = view.findViewById(R.id.storageTv)
        storageProgressView = view.findViewById(R.id.storageProgressView)
        memoryProgressView = view.findViewById(R.id.memoryProgressView)
        presenter = LineChartPresenter(mContext, view.findViewById<LineChartView>(R.id.lineChartView))
        return view
    }

    override fun onStart() {
        super.onStart()
        // The memory bar is set only here, once per start, from the base class's `memoryInfo`.
        memoryProgressView.setProgress(memoryInfo)

        // The property is read once so the label and the bar show the same value. The value is
        // shown with a "%" sign, so it is treated as a percentage.
        val availableExternalMemory = availableExternalMemory
        storageTv.text = "$availableExternalMemory%"
        storageProgressView.setProgress(availableExternalMemory)

        val viewGroup = contentView.findViewById<ViewGroup>(R.id.ringGroup)

        // Starts are staggered by child index times 150, so indexes 0, 1 and 2 get 0, 150 and 300.
        // Every child of `ringGroup` must be a `RingProgressView` or the cast throws.
        repeat(viewGroup.childCount) {
            (viewGroup.getChildAt(it) as RingProgressView).startSpinAnimation(it * 150)
        }

        // The presenter is created on each start, after the views above are filled.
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
        time_tv.text = time
    }

    /**
     * The same percentage goes to both the label and the ring.
     */
    override fun onBatteryPercentChanged(p: Int) {
        batteryTv.text = "$p%"
        batteryProgressView.setPercent(p)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        time_tv.setTextColor(color)
        batteryProgressView.setThemeColor(color)
        batteryTv.setTextColor(color)
        storageTv.setTextColor(color)
        storageProgressView.setColor(color)
        memoryProgressView.setColor(color)
        presenter.color = color

        contentView.findViewById<View>(R.id.time_line).setBackgroundColor(color)
        // `MULTIPLY` tints the battery images by the theme colour instead of replacing their
        // pixels.
        contentView.findViewById<ImageView>(R.id.painting_battery_left).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.painting_battery_right).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.painting_battery_bottom).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<TextView>(R.id.batteryTextTv).setTextColor(color)
        contentView.findViewById<TextView>(R.id.storageTextTv).setTextColor(color)
        contentView.findViewById<TextView>(R.id.memoryTextTv).setTextColor(color)

        val viewGroup = contentView.findViewById<ViewGroup>(R.id.ringGroup)

        // This repeats the `RingProgressView` cast from `onStart`, so it has the same requirement
        // on `ringGroup`'s children.
        repeat(viewGroup.childCount) {
            (viewGroup.getChildAt(it) as RingProgressView).setThemeColor(color)
        }
    }

    override fun hasBoundaries(): Boolean {
        return false
    }

    override fun hasMemoryInfo(): Boolean {
        return true
    }

    /**
     * The base cleanup always runs first. Only a fast clean also starts the chart's system clean,
     * with an empty callback.
     */
    override fun cleanMemory(fastClean: Boolean) {
        super.cleanMemory(fastClean)
        if (fastClean)
            presenter.startSystemClean { }
    }
}
