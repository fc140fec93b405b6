/*
 * Builds a status panel that shows battery, memory and storage percentages as rings, a line bar
 * and text, with decorative vertical lines and spinning rings. onCreateView must run first,
 * because it binds the lateinit views that every later callback uses. onStart reads memory and
 * storage once and starts staggered animations, while battery and memory changes arrive through
 * overridden callbacks. applyColor tints every part with one color; a memory warning replaces that
 * tint with blinking red until a clean memory update restores themeColor.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.views.ProgressLineView
import com.ss.views.ProgressVerticalLineView
import com.ss.views.RingProgressView

class HackerPlugin(context: Context, console: Console, parent: ViewGroup?) : AbsStatusPlugin(context, console, parent) {

    /**
     * The painting images are tinted only in applyColor, through a MULTIPLY color filter.
     */
    lateinit var paintingBatteryBottom: ImageView
    lateinit var paintingBatteryLeft: ImageView
    lateinit var paintingBatteryRight: ImageView
    lateinit var paintingStorageLeft: ImageView
    lateinit var paintingStorageRight: ImageView

    lateinit var batteryView: RingProgressView
    lateinit var memoryView: RingProgressView
    lateinit var storageView: ProgressLineView


    lateinit var batteryTv: TextView
    lateinit var storageTv: TextView
    lateinit var memoryTv: TextView

    /**
     * Inflates against parent without attaching to it, binds each view into its field, and makes a
     * tap on the memory text call cleanMemory.
     */
    override fun onCreateView(parent: ViewGroup): View {
        val layout = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_hacker, parent, false)
        paintingBatteryBottom = layout.findViewById(R.id.painting_battery_bottom)
        paintingBatteryLeft = layout.findViewById(R.id.painting_battery_left)
        paintingBatteryRight = layout.findViewById(R.id.painting_battery_right)
        paintingStorageLeft = layout.findViewById(R.id.painting_storage_left)
        paintingStorageRight = layout.findViewById(R.id.painting_storage_right)

        batteryView = layout.findViewById(R.id.batteryProgressView)
        memoryView = layout.findViewById(R.id.memoryProgressRoundView)
        storageView = layout.findViewById(R.id.storageProgressView)

        batteryTv = layout.findViewById(R.id.batteryTv)
        storageTv = layout.findViewById(R.id.storageTv)
        memoryTv = layout.findViewById(R.id.memoryTv)

        memoryTv.setOnClickListener {
            cleanMemory()
        }

        return layout
    }

    override fun onStart() {
        super.onStart()
        // Memory and storage are read once here; later memory values come through
        // onMemoryPercentChanged, while storage is not refreshed in this class.
        val memPer = getMemoryInfo()
        memoryTv.text = "${memPer}%"
        memoryView.setPercent(memPer)

        val availablePercent = getAvailableExternalMemory()
        storageTv.text = "${availablePercent}%"
        storageView.setProgress(availablePercent)

        val lines = contentView.findViewById<ViewGroup>(R.id.group_vertical_lines)

        val count = lines.childCount

        // Every direct child of group_vertical_lines is cast, so any child that is not a
        // ProgressVerticalLineView throws ClassCastException here.
        for (i in 0 until count) {
            val line: ProgressVerticalLineView = lines.getChildAt(i) as ProgressVerticalLineView

            // The delay argument grows by 200 per child, so children 0, 1 and 3 get 0, 200 and
            // 600, which staggers the start of each line.
            line.startAnimation(200 * i, true)
        }


        val rings = contentView.findViewById<ViewGroup>(R.id.ring_view_group)

        val ringCount = rings.childCount

        for (i in 0 until ringCount) {
            val ringView: RingProgressView = rings.getChildAt(i) as RingProgressView

            // The rings use the same 200-per-index stagger as the lines, and the same cast rule
            // applies to ring_view_group.
            ringView.startSpinAnimation(200 * i)
        }


    }

    override fun onBatteryPercentChanged(p: Int) {
        batteryTv.text = "${p}%"
        batteryView.setPercent(p)
    }

    /**
     * Reaches the fields bound in onCreateView, so it fails with an uninitialized lateinit error
     * if it is called before the view exists.
     */
    override fun applyColor(color: Int) {
        super.applyColor(color)

        val rings = contentView.findViewById<ViewGroup>(R.id.ring_view_group)

        val ringCount = rings.childCount

        for (i in 0 until ringCount) {
            val ringView: RingProgressView = rings.getChildAt(i) as RingProgressView

            ringView.setThemeColor(color)
        }

        val lines = contentView.findViewById<ViewGroup>(R.id.group_vertical_lines)

        val count = lines.childCount

        for (i in 0 until count) {
            val line: ProgressVerticalLineView = lines.getChildAt(i) as ProgressVerticalLineView

            line.setColor(color)
        }


        contentView.findViewById<TextView>(R.id.batteryTextTv).setTextColor(color)
        contentView.findViewById<TextView>(R.id.storageTextTv).setTextColor(color)
        contentView.findViewById<TextView>(R.id.memoryTextTv).setTextColor(color)

        storageTv.setTextColor(color)
        batteryTv.setTextColor(color)
        memoryTv.setTextColor(color)

        batteryView.setThemeColor(color)
        memoryView.setThemeColor(color)
        storageView.setColor(color)

        // MULTIPLY keeps the drawable's shading: white pixels take the full color, and darker
        // pixels stay dark.
        paintingBatteryBottom.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        paintingBatteryLeft.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        paintingBatteryRight.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        paintingStorageLeft.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        paintingStorageRight.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    override fun onMemoryInsufficient() {
        memoryTv.setTextColor(Color.RED)
        memoryView.setThemeColor(Color.RED)
        // Alpha goes from 1 to 0 in 500 ms, then reverses with no end, so the text keeps blinking
        // until clearAnimation is called.
        val alphaAnimation = AlphaAnimation(1f, 0f)
        alphaAnimation.interpolator = AccelerateInterpolator()
        alphaAnimation.duration = 500
        alphaAnimation.repeatMode = Animation.REVERSE
        alphaAnimation.repeatCount = Animation.INFINITE
        memoryTv.startAnimation(alphaAnimation)
    }

    override fun onMemoryPercentChanged(p: Int, clean: Boolean) {
        // Only a clean update stops the blink and swaps red back to themeColor; other updates
        // change the number but keep the warning look.
        if (clean) {
            memoryTv.clearAnimation()
            memoryTv.setTextColor(themeColor)
            memoryView.setThemeColor(themeColor)
        }
        memoryTv.text = "${p}%"
        memoryView.setPercent(p)
    }

    /**
     * These overrides report fixed flags to AbsStatusPlugin: false for hasBoundaries and true for
     * hasMemoryInfo.
     */
    override fun hasBoundaries(): Boolean {
        return false
    }

    override fun hasMemoryInfo(): Boolean {
        return true
    }

    override fun getTitle(): String = "/sys/info"
}
