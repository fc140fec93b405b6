/*
 * Samples system memory through ActivityManager once a second on the main looper and redraws a
 * hellocharts line of the last 60 readings as percent in use. onCreate resets the series and
 * starts the loop. resume and pause add or remove the repeating tick, and resume removes any
 * pending tick first so that only one loop runs. startSystemClean changes only the plotted values:
 * the next five points are scaled down, then its callback runs.
 */
package com.ss.arison.memory

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.Viewport
import lecho.lib.hellocharts.view.LineChartView

/** Charts the memory in use (%) as a line, a point every second; a system clean shows as a dip. */
class LineChartPresenter(private val mContext: Context, private val mLineChart: LineChartView) {
    var color = Color.parseColor("#ABFFFFFF")
    private val values = ArrayList<PointValue>()
    private val handler = Handler(Looper.getMainLooper())
    private var x = 0f
    private var cleaning = 0
    private var cleanThen: () -> Unit = {}
    private var infoListener: ((Long, Long, Float) -> Unit)? = null
    private val tick = object : Runnable {
        override fun run() {
            update()
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun setInfoUpdateListener(listener: (total: Long, available: Long, percent: Float) -> Unit) {
        infoListener = listener
    }

    fun startSystemClean(then: () -> Unit) {
        cleaning = CLEAN_TICKS
        cleanThen = then
    }

    fun onCreate() {
        mLineChart.isInteractive = false
        mLineChart.isViewportCalculationEnabled = false
        values.clear()
        x = 0f
        resume()
    }

    fun resume() {
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun pause() = handler.removeCallbacks(tick)

    fun onDestroy() = pause()

    private fun update() {
        val info = ActivityManager.MemoryInfo()
        (mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        val total = info.totalMem / MB
        val available = info.availMem / MB
        // For example, a total of 4000 MB with 1000 MB available gives 75. A total of 0 gives 0
        // instead of dividing by zero.
        val percent = if (total > 0) 100f * (total - available) / total else 0f
        infoListener?.invoke(total, available, percent)

        var y = percent
        if (cleaning > 0) {
            // The dip shrinks each tick: with cleaning at 5 the point is halved (75 becomes 37.5),
            // and at 1 it is scaled by 0.9.
            y *= 1 - 0.5f * cleaning / CLEAN_TICKS
            if (--cleaning == 0) cleanThen()
        }
        values.add(PointValue(x++, y))
        // Holds the series at 60 points by dropping the oldest.
        if (values.size > MAX_POINTS) values.removeAt(0)

        // The chart gets a copy of the list, so later edits to values do not alter the drawn line.
        val line = Line(ArrayList(values)).setColor(color).setHasPoints(false).setCubic(true).setFilled(true).setStrokeWidth(1)
        mLineChart.lineChartData = LineChartData(listOf(line))
        // x has already been incremented, so the window is the last 60 x positions by 0 to 100
        // percent.
        val viewport = Viewport(x - MAX_POINTS, 100f, x, 0f)
        mLineChart.maximumViewport = viewport
        mLineChart.currentViewport = viewport
    }

    private companion object {
        const val INTERVAL = 1000L
        const val MAX_POINTS = 60
        const val CLEAN_TICKS = 5
        const val MB = 1048576L
    }
}
