/*
 * Shows battery and memory percentages as two rings, each with a text value. onCreateView looks up
 * the views, onStart fills memory once from memoryInfo, onBatteryPercentChanged updates battery,
 * and applyColor recolors every part, so the lateinit views must exist before these callbacks run.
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
import com.ss.views.RingProgressView

class H2d1Plugin constructor(
        context: Context,
        console: Console,
        parent: ViewGroup?,
) : AbsStatusPlugin(context, console, parent) {

    private lateinit var batteryTv: TextView
    private lateinit var memoryTv: TextView
    private lateinit var memoryView: RingProgressView
    private lateinit var batteryView: RingProgressView

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_h2d1, parent, false)

        batteryTv = view.findViewById(R.id.batteryTv)
        batteryView = view.findViewById(R.id.batteryView)
        memoryTv = view.findViewById(R.id.memoryTv)
        memoryView = view.findViewById(R.id.memoryView)
        return view
    }

    override fun onStart() {
        super.onStart()
        // Memory is set only here, so the ring keeps its start value until onStart runs again.
        memoryInfo.let {
            memoryTv.text = "$it%"
            memoryView.setPercent(it)
        }
    }

    override fun onBatteryPercentChanged(p: Int) {
        batteryView.setPercent(p)
        batteryTv.text = "$p%"
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        batteryTv.setTextColor(color)
        batteryView.setThemeColor(color)
        memoryTv.setTextColor(color)
        memoryView.setThemeColor(color)
        // The two labels are not kept in fields, so they are looked up again in contentView on
        // each color change.
        contentView.findViewById<TextView>(R.id.batteryLabel).setTextColor(color)
        contentView.findViewById<TextView>(R.id.memoryLabel).setTextColor(color)
    }

    override fun hasBoundaries(): Boolean {
        return false
    }

}
