/*
 * Shows battery percent and status, the current time, scrolling code text and an animated terminal
 * view. AbsStatusPlugin drives the callbacks that write battery and time values into views bound
 * in onCreateView. That method must therefore run before onStart or any callback uses the lateinit
 * fields. onPause and onResume pause and resume the code text. applyColor tints lines, labels, the
 * terminal view and the text fields with one color.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.views.TerminalConsoleView
import indi.shinado.piping.config.InputString

class BlackPantherPlugin(context: Context, console: Console, parent: ViewGroup) : AbsStatusPlugin(context, console, parent) {

    lateinit var batteryTv: TextView
    lateinit var batteryStatusTv: TextView
    lateinit var timeTv: TextView
    lateinit var codingTv: CodingView

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_panther, parent, false)

        codingTv = view.findViewById(R.id.codingTv)
        batteryTv = view.findViewById(R.id.grid_percent)
        batteryStatusTv = view.findViewById(R.id.grid_status)
        timeTv = view.findViewById(R.id.timeTv)

        return view
    }

    override fun onStart() {
        super.onStart()

        // InputString.LOG must hold at least 400 characters; otherwise substring throws.
        val text = InputString.LOG.substring(0 , 400)
        codingTv.start(text, 4)

        // The terminal view is looked up on each call and is not kept in a field.
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView).start(true)
    }

    override fun onPause() {
        super.onPause()

        // Paired with the resume in onResume so the code text stops while the plugin is paused.
        codingTv.pause()
    }

    override fun onResume() {
        super.onResume()

        codingTv.resume()
    }

    override fun onCurrentTimeChanged(time: String) {
        // The super call keeps the base class's handling of the time before this view's label is
        // set.
        super.onCurrentTimeChanged(time)

        timeTv.setText(time)
    }

    override fun onBatteryPercentChanged(p: Int) {
        batteryTv.setText("$p%")
    }

    override fun onBatteryStatusChanged(s: String) {
        batteryStatusTv.setText(s)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        contentView.findViewById<View>(R.id.grid_line).setBackgroundColor(color)
        contentView.findViewById<View>(R.id.it_line).setBackgroundColor(color)
        contentView.findViewById<TextView>(R.id.it_percent).setTextColor(color)
        contentView.findViewById<TextView>(R.id.it_status).setTextColor(color)
        // TerminalConsoleView takes the color through its own setColor, not through a text or
        // background setter.
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView).setColor(color)

        batteryTv.setTextColor(color)
        batteryStatusTv.setTextColor(color)
        timeTv.setTextColor(color)
    }

}
