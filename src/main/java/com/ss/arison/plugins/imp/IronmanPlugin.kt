/*
 * Builds a status panel with scrolling code text, a battery gauge and a date badge, and keeps them
 * updated from the status callbacks of AbsStatusPlugin. onCreateView binds the child views into
 * lateinit fields, so every other method depends on it having run. onStart then starts the code
 * text and two endless rotations, while onPause and onResume pause and resume only the code text.
 * applyColor tints the backgrounds, the arc, the divider, the gauge and all labels with one color.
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
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsStatusPlugin

import indi.shinado.piping.config.InputString

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IronmanPlugin(context: Context, console: Console, parent: ViewGroup) :
        AbsStatusPlugin(context, console, parent) {

    lateinit var codingTv: CodingView
    lateinit var batteryView: BatteryView
    lateinit var batteryTv: TextView
    lateinit var batteryStatusTv: TextView
    lateinit var monthTv: TextView
    lateinit var dayTv: TextView

    /**
     * Gives an English month abbreviation such as Jan, whatever the device locale.
     */
    private val monthSdf = SimpleDateFormat("MMM", Locale.ENGLISH)

    override fun onCreateView(parent: ViewGroup): View {
        val v = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_ironman,
                parent, false)

        codingTv = v.findViewById(R.id.codingTv)
        batteryView = v.findViewById(R.id.batteryView)
        batteryTv = v.findViewById(R.id.grid_percent)
        batteryStatusTv = v.findViewById(R.id.grid_status)
        monthTv = v.findViewById(R.id.date_month)
        dayTv = v.findViewById(R.id.date_day)

        return v
    }

    override fun onStart() {
        super.onStart()
        // InputString.LOG must be at least 400 characters long, otherwise substring throws.
        val s = InputString.LOG.substring(0, 400)
        codingTv.start(s, 4)
        animateDateEnergy(batteryView)
        val v = contentView.findViewById<View>(R.id.date_arc)
        animateDateEnergy(v)
    }

    override fun onPause() {
        super.onPause()
        codingTv.pause()
    }

    override fun onResume() {
        super.onResume()
        codingTv.resume()
    }

    /**
     * The day comes from the first two characters of date, but the month is formatted from the
     * current time, not from date.
     */
    override fun onCurrentDateChanged(date: String) {
        val now = Date()
        dayTv.text = date.substring(0, 2)
        monthTv.text = monthSdf.format(now)
    }

    override fun onBatteryPercentChanged(p: Int) {
        // For example, p = 76 shows 76% and sets the gauge to 76.
        batteryTv.text = "$p%"
        batteryView.setPercent(p)
    }

    override fun onBatteryStatusChanged(s: String) {
        batteryStatusTv.text = s
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        contentView.findViewById<View>(R.id.date_background).background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<View>(R.id.grid_background).background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        // ImageView.setColorFilter(int) uses SRC_ATOP, unlike the MULTIPLY tint used on the
        // backgrounds.
        contentView.findViewById<ImageView>(R.id.date_arc).setColorFilter(color)

        contentView.findViewById<View>(R.id.grid_line).setBackgroundColor(color)

        batteryView.setColor(color)

        batteryTv.setTextColor(color)
        batteryStatusTv.setTextColor(color)
        monthTv.setTextColor(color)
        dayTv.setTextColor(color)
    }

    private fun animateDateEnergy(v: View){
        // Makes one full turn about the view's centre every 8 s at constant speed, repeating
        // without end. The rotation is not stopped in onPause.
        val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 8000
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        v.startAnimation(animation)
    }

}
