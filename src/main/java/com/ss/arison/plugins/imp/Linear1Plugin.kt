/*
 * Shows battery and memory percentages as text beside two ring progress views, and animates a
 * column of vertical progress lines. The base status plugin calls onBatteryPercentChanged,
 * onMemoryPercentChanged and onMemoryInsufficient. onCreateView binds the lateinit views, so it
 * must run before those callbacks or applyColor. When memory runs low, the memory text and ring
 * turn red and blink. They stay that way until a memory update arrives with cleaned set to true,
 * which restores the theme color.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.views.ProgressVerticalLineView
import com.ss.views.RingProgressView

class Linear1Plugin(context: Context, console: Console, parent: ViewGroup?) : AbsStatusPlugin(context, console, parent) {

    private lateinit var batteryTv: TextView
    private lateinit var batteryView: RingProgressView
    private lateinit var memoryTv: TextView
    private lateinit var memoryView: RingProgressView

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_linear1, parent, false)
        batteryTv = view.findViewById(R.id.battery_percent_tv)
        batteryView = view.findViewById(R.id.battery_progressview)
        memoryTv = view.findViewById(R.id.memory_percent_tv)
        memoryView = view.findViewById(R.id.memory_progressview)
        // Tapping the percentage asks the base class to clean memory; the red blinking state is
        // only undone by a later onMemoryPercentChanged call with cleaned true.
        memoryTv.setOnClickListener { cleanMemory() }

        return view
    }

    override fun onStart() {
        super.onStart()
        val viewGroup = contentView.findViewById<ViewGroup>(R.id.progress_group)
        // Every child of progress_group must be a ViewGroup containing a progress_view, or the
        // cast or lookup fails.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i) as ViewGroup
            val line = child.findViewById<ProgressVerticalLineView>(R.id.progress_view)
            // Start delays are staggered by 200 per index, so the first line gets 0, the second
            // 200 and the third 400.
            line.startAnimation(i * 200, true)
        }
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        memoryTv.setTextColor(color)
        memoryView.setThemeColor(color)
        batteryTv.setTextColor(color)
        batteryView.setThemeColor(color)

        // This uses the same child layout as onStart, so each vertical line is recolored along
        // with the rings and texts.
        val viewGroup = contentView.findViewById<ViewGroup>(R.id.progress_group)
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i) as ViewGroup
            val line = child.findViewById<ProgressVerticalLineView>(R.id.progress_view)
            line.setColor(color)
        }
    }

    override fun onBatteryPercentChanged(p: Int) {
        batteryTv.text = "$p%"
        batteryView.setPercent(p)
    }

    override fun onMemoryPercentChanged(p: Int, cleaned: Boolean) {
        // Without cleaned, the text and ring keep whatever color they had, so a red alarm state
        // persists through ordinary percentage updates.
        if (cleaned) {
            memoryTv.clearAnimation()
            memoryTv.setTextColor(themeColor)
            memoryView.setThemeColor(themeColor)
        }
        memoryTv.text = "$p%"
        memoryView.setPercent(p)
    }

    override fun onMemoryInsufficient() {
        memoryTv.setTextColor(Color.RED)
        memoryView.setThemeColor(Color.RED)

        // blink the memory text until memory is cleaned
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.interpolator = AccelerateInterpolator()
        // The text fades from opaque to transparent over 500 and then reverses back, repeating
        // forever. One full blink therefore lasts twice the duration.
        alphaAnimation.duration = 500
        alphaAnimation.repeatMode = Animation.REVERSE
        alphaAnimation.repeatCount = Animation.INFINITE
        memoryTv.startAnimation(alphaAnimation)
    }

    override fun hasBoundaries(): Boolean {
        return false
    }

    override fun hasMemoryInfo(): Boolean {
        return true
    }
}
