/*
 * Shows a text-only status panel with the current time, the battery percentage and a memory
 * percentage. Time and battery text follow the base plugin's callbacks, and the fields are bound
 * in onCreateView, so those callbacks must come after it.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin

class SethPlugin(context: Context, console: Console, parent: ViewGroup?) : AbsStatusPlugin(context, console, parent) {
    lateinit var timeTv: TextView
    lateinit var batteryTv: TextView
    lateinit var memoryTv: TextView
    lateinit var storageTv: TextView

    override fun onBatteryPercentChanged(p: Int) {
        batteryTv.text = "$p%"
    }

    override fun hasBoundaries(): Boolean {
        return false
    }

    override fun onCurrentTimeChanged(time: String) {
        timeTv.text = time
    }

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_seth, parent, false)
        timeTv = view.findViewById(R.id.timeTv)
        batteryTv = view.findViewById(R.id.batteryTv)
        memoryTv = view.findViewById(R.id.memoryTv)
        // Memory is read only once, when the view is created; this class has no memory callback,
        // so the text does not refresh afterwards.
        memoryTv.text = "${getMemoryInfo()}%"
        return view
    }
}
