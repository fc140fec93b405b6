/*
 * Shows system memory usage as a line chart, a progress line and two text labels.
 * LineChartPresenter drives the chart and reports total, available and percent through the
 * listener set in onCreateView. That listener then updates the texts and progress. The plugin's
 * lifecycle callbacks are forwarded one to one to the presenter, so onCreateView must have built
 * the presenter before onStart runs.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.memory.LineChartPresenter
import com.ss.arison.plugins.AbsPlugin
import com.ss.views.ProgressLineView
import lecho.lib.hellocharts.view.LineChartView

class MemoryPlugin(context: Context, console: Console, parent: ViewGroup?) : AbsPlugin(context, console, parent) {

    private lateinit var progressView: ProgressLineView
    private lateinit var infoTv: TextView
    private lateinit var memoryTv: TextView

    private lateinit var lineChartView: LineChartView
    private lateinit var presenter: LineChartPresenter

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_memory, parent, false)
        progressView = view.findViewById(R.id.memoryProgressView)
        infoTv = view.findViewById(R.id.infoTv)
        memoryTv = view.findViewById(R.id.memoryTv)
        lineChartView = view.findViewById(R.id.lineChartView)
        presenter = LineChartPresenter(mContext, lineChartView)

        // Used memory is derived as total minus available; for example, a total of 4000 and 1000
        // available gives USED 3000. Html.fromHtml renders the line breaks and the white values.
        // The label prints percent as given, while the progress view gets percent.toInt().
        presenter.setInfoUpdateListener { total, available, percent ->
            val info = "MEMORY INFO UPDATE<br/>TOTAL:     <font color='#FFFFFF'> $total </font><br/>USED:      <font color='#FFFFFF'> ${total - available} </font><br/>AVAILABLE: <font color='#FFFFFF'> $available </font>"
            memoryTv.text = "MEMORY USAGE: ${percent}%"
            infoTv.text = Html.fromHtml(info)
            progressView.setProgress(percent.toInt())
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // The presenter's onCreate is deferred to the plugin's onStart rather than done at view
        // creation.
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

    override fun applyColor(color: Int) {
        super.applyColor(color)
        infoTv.setTextColor(color)
        memoryTv.setTextColor(color)
        // This hands the theme color to the presenter for the chart, alongside the texts and
        // progress line.
        presenter.color = color
        progressView.setColor(color)
    }

    override fun getTitle(): String {
        return "SYSTEM MEMORY"
    }
}
