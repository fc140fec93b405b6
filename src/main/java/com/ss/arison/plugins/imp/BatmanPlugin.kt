/*
 * Shows battery percent and status, the day and month, scrolling code text and an endlessly
 * spinning arc. AbsStatusPlugin drives the on...Changed callbacks, which only write into the views
 * bound in onCreateView. For that reason onCreateView must run before onStart or any callback
 * touches the lateinit fields. onPause and onResume pause and resume the code text. applyColor
 * tints every themed part with one color.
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

class BatmanPlugin(context: Context, console: Console, parent: ViewGroup) :
	AbsStatusPlugin(context, console, parent) {


	/**
	 * Formats a date as the English short month name, for example "Jan".
	 */
	private val monthSdf = SimpleDateFormat("MMM", Locale.ENGLISH)
	lateinit var batteryTv: TextView
	lateinit var batteryStatusTv: TextView
	lateinit var monthTv: TextView
	lateinit var dayTv: TextView

	lateinit var codingTv: CodingView

	override fun onCreateView(parent: ViewGroup): View {
		val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_batman, parent, false)

		codingTv = view.findViewById(R.id.bat_codingTv)
		batteryTv = view.findViewById(R.id.grid_percent)
		batteryStatusTv = view.findViewById(R.id.grid_status)
		monthTv = view.findViewById(R.id.bat_date_month)
		dayTv = view.findViewById(R.id.bat_date_day)

		return view
	}

	override fun onStart() {
		super.onStart()

		// Takes the first 400 characters of InputString.LOG, so LOG must be at least that long or
		// substring throws.
		val text = InputString.LOG.substring(0 , 400)
		codingTv.start(text, 4)

		// Spinning starts here, after the view exists, rather than in onCreateView.
		animateDateEnergy(contentView.findViewById(R.id.bat_date_arc))
	}

	override fun onPause() {
		super.onPause()

		codingTv.pause()
	}

	override fun onResume() {
		super.onResume()

		codingTv.resume()
	}

	override fun onCurrentDateChanged(date: String) {
		val now = Date()
		// The day is taken as the first two characters of the date string, so "07…" shows "07".
		dayTv.setText(date.substring(0, 2))

		// The month comes from the current clock, not from the date argument.
		monthTv.setText(monthSdf.format(now))
	}

	override fun onBatteryPercentChanged(p: Int) {
		// For example, 85 is shown as "85%".
		batteryTv.setText("$p%")
	}

	override fun onBatteryStatusChanged(s: String) {
		batteryStatusTv.setText(s)
	}

	override fun applyColor(color: Int) {
		super.applyColor(color)

		// MULTIPLY blends the color into the background drawable instead of replacing it.
		contentView.findViewById<View>(R.id.bat_date_background).background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
		contentView.findViewById<ImageView>(R.id.bat_date_arc).setColorFilter(color)
		contentView.findViewById<View>(R.id.grid_line).setBackgroundColor(color)
		contentView.findViewById<View>(R.id.it_line).setBackgroundColor(color)
		contentView.findViewById<TextView>(R.id.it_percent).setTextColor(color)
		contentView.findViewById<TextView>(R.id.it_status).setTextColor(color)

		batteryTv.setTextColor(color)
		batteryStatusTv.setTextColor(color)
		monthTv.setTextColor(color)
		dayTv.setTextColor(color)
	}

	/**
	 * Turns the view around its own center, 0.5 of its width and height.
	 */
	private fun animateDateEnergy(view: View) {
		val anim = RotateAnimation(0f, 360f,
			Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f
		)
		// At 8000 ms per full turn with a linear interpolator, the view rotates at a steady 45
		// degrees per second.
		anim.duration = 8000
		anim.interpolator = LinearInterpolator()
		// INFINITE with RESTART makes each turn begin again at 0 degrees, with no reversal.
		anim.repeatCount = Animation.INFINITE
		anim.repeatMode = Animation.RESTART

		view.startAnimation(anim)
	}
}
