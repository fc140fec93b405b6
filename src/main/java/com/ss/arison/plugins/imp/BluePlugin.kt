/*
 * Shows a status panel with battery level and status, the time, the date split into day, month and
 * weekday, and an arc image that spins while the plugin is visible. onCreateView inflates the
 * layout and stores its child views in the lateinit fields, so the battery, time and date
 * callbacks and applyColor must run only after it. onStart starts the terminal view and starts the
 * spin from its callback. onResume restarts the spin and onPause stops it.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.views.TerminalConsoleView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BluePlugin(context: Context, console: Console, parent: ViewGroup?) :
    AbsStatusPlugin(context, console, parent) {

    lateinit var batteryView: BatteryView
    lateinit var batteryTv: TextView
    lateinit var batteryStatusTv: TextView

    lateinit var timeTv: TextView
    lateinit var weekdayTv: TextView
    lateinit var monthTv: TextView
    lateinit var dayTv: TextView
    lateinit var arcView: View

    /**
     * Both formatters use the English locale, so month and weekday abbreviations such as "Jan" and
     * "Mon" stay the same whatever the device language.
     */
    private val monthSdf: SimpleDateFormat
    private val weekdaySdf: SimpleDateFormat

    init {
        monthSdf = SimpleDateFormat("MMM", Locale.ENGLISH)
        weekdaySdf = SimpleDateFormat("EEE", Locale.ENGLISH)
    }

    override fun onCreateView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.layout_plugin_blue, parent, false)
        batteryView = view.findViewById(R.id.batteryView)
        batteryTv = view.findViewById(R.id.grid_percent)
        batteryStatusTv = view.findViewById(R.id.grid_status)

        weekdayTv = view.findViewById(R.id.date_weekday)
        monthTv = view.findViewById(R.id.date_month)
        dayTv = view.findViewById(R.id.date_day)
        arcView = view.findViewById(R.id.date_arc)
        timeTv = view.findViewById(R.id.timeTv)
        return view
    }

    override fun onStart() {
        super.onStart()
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView)
            .start(true) { animateDateEnergy(arcView) }
    }

    override fun onBatteryPercentChanged(percent: Int) {
        // A percent of 80 shows as "80%" and also sets the battery drawing's fill level.
        batteryTv.text = "$percent%"
        batteryView.setPercent(percent)
    }

    override fun onBatteryStatusChanged(statusString: String) {
        batteryStatusTv.text = statusString
    }

    override fun onCurrentTimeChanged(time: String) {
        timeTv.text = time
    }

    /**
     * The day is the first two characters of the given string, so a string shorter than two
     * throws. Month and weekday come from the current clock rather than from the argument.
     * Example: "05..." shows "05".
     */
    override fun onCurrentDateChanged(date: String) {
        val now = Date()
        dayTv.text = date.substring(0, 2)
        monthTv.text = monthSdf.format(now)
        weekdayTv.text = weekdaySdf.format(now)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView).setColor(color)
        // MULTIPLY scales each pixel of the background by the color, so white areas take the full
        // color and dark areas stay dark.
        contentView.findViewById<View>(R.id.date_background).background.setColorFilter(
            color,
            PorterDuff.Mode.MULTIPLY
        )
        contentView.findViewById<View>(R.id.grid_background).background.setColorFilter(
            color,
            PorterDuff.Mode.MULTIPLY
        )
        contentView.findViewById<ImageView>(R.id.date_arc).setColorFilter(color)
        contentView.findViewById<TextView>(R.id.power).setTextColor(color)

        batteryView.setColor(color)
        batteryTv.setTextColor(color)
        batteryStatusTv.setTextColor(color)
        timeTv.setTextColor(color)
        monthTv.setTextColor(color)
        dayTv.setTextColor(color)
        weekdayTv.setTextColor(color)
    }

    override fun onResume() {
        super.onResume()
        // startAnimation replaces any running animation, so the spin restarts from 0 degrees on
        // each resume.
        animateDateEnergy(arcView)
    }

    override fun onPause() {
        super.onPause()
        // Stops the endless rotation while the plugin is paused.
        arcView.clearAnimation()
    }

    override fun hasBoundaries(): Boolean {
        return false
    }

    /**
     * Turns the view once around its own centre every 8000 ms at constant speed, repeating without
     * end until clearAnimation is called.
     */
    private fun animateDateEnergy(view: View) {
        val rotateAnimation = RotateAnimation(
            0F,
            360F,
            RotateAnimation.RELATIVE_TO_SELF,
            .5F,
            RotateAnimation.RELATIVE_TO_SELF,
            .5F
        )
        rotateAnimation.duration = 8000
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART
        view.startAnimation(rotateAnimation)
    }

}
