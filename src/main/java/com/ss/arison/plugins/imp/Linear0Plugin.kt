/*
 * Shows the time, date and weekday beside a memory line chart, with the chart driven by a
 * LineChartPresenter that follows the plugin's lifecycle calls. onCreateView must run before any
 * other callback, because it sets the lateinit views and the presenter that all the later methods
 * use.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.memory.LineChartPresenter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lecho.lib.hellocharts.view.LineChartView

class Linear0Plugin(context: Context, console: Console, parent: ViewGroup?) : BaseMemoryChartPlugin(context, console, parent) {

    /**
     * The English locale keeps weekday and month names in English whatever the device locale is.
     */
    private val weekdaySdf = SimpleDateFormat("EEEE", Locale.ENGLISH)
    private val monthSdf = SimpleDateFormat("MMM", Locale.ENGLISH)

    private lateinit var timeTv: TextView
    private lateinit var dateTv: TextView
    private lateinit var weekdayTv: TextView
    private lateinit var presenter: LineChartPresenter

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_linear0, parent, false)
        timeTv = view.findViewById(R.id.text_time)
        dateTv = view.findViewById(R.id.text_date)
        weekdayTv = view.findViewById(R.id.text_weekday)
        val lineChartView = view.findViewById<LineChartView>(R.id.lineChartView)
        presenter = LineChartPresenter(mContext, lineChartView)

        return view
    }

    override fun onStart() {
        super.onStart()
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
        timeTv.text = time
    }

    override fun onCurrentDateChanged(date: String) {
        val now = Date()
        // Keeps only the first two characters of the given date and adds the current month, so
        // "05…" becomes "05 Mar". A string shorter than two characters throws
        // StringIndexOutOfBoundsException.
        dateTv.text = date.substring(0, 2) + " " + monthSdf.format(now)
        // The weekday comes from the clock when this is called, not from the date argument.
        weekdayTv.text = weekdaySdf.format(now)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        timeTv.setTextColor(color)
        dateTv.setTextColor(color)
        weekdayTv.setTextColor(color)
        // The chart gets the new color through the presenter rather than being recolored here.
        presenter.color = color
    }

    override fun hasBoundaries(): Boolean {
        return false
    }
}
