package com.ss.arison.plugins.imp

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin

/** A status plugin with a memory line chart (R.id.lineChartView): tapping the chart cleans the memory. */
abstract class BaseMemoryChartPlugin(context: Context, console: Console, parent: ViewGroup?) :
    AbsStatusPlugin(context, console, parent) {

    override fun hasMemoryInfo() = true

    override fun onStart() {
        super.onStart()
        contentView.findViewById<View>(R.id.lineChartView)?.setOnClickListener { cleanMemory(true) }
    }
}
