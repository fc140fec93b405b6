/*
 * Drives a heads-up status panel that shows battery, memory and storage rings, plus a row of bars
 * that keep animating, by overriding hooks of AbsStatusPlugin. onStart scales each bar in one
 * after another. Each bar then loops through random progress values while the plugin is visible,
 * and onResume restarts those loops when the inherited animationFinished flag is set. The battery
 * and memory callbacks update the text and ring values. A low-memory signal turns the memory
 * readout red and makes it blink until a clean update restores the theme colour, and applyColor
 * repaints every widget.
 */
package com.ss.arison.plugins.imp

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.common.Logger
import com.ss.views.RadiusProgressLineView
import com.timqi.sectorprogressview.ColorfulRingProgressView

import java.util.Random
import kotlin.math.abs

class HudPlugin(
    context: Context,
    console: Console,
    parent: ViewGroup
) : AbsStatusPlugin(context, console, parent) {
    private lateinit var equalizer: View
    private lateinit var decorator: View
    /**
     * Each child of barGroup must be a ViewGroup whose child 0 is a RadiusProgressLineView and
     * child 1 a TextView, because startAnimation and applyColor cast by position.
     */
    private lateinit var barGroup: ViewGroup

    private lateinit var batteryTv: TextView
    private lateinit var memoryTv: TextView
    private lateinit var storageTv: TextView

    private lateinit var batteryView: View
    private lateinit var batteryProgressView: ColorfulRingProgressView
    private lateinit var memoryView: View
    private lateinit var memoryProgressView: ColorfulRingProgressView
    private lateinit var storageProgressView: ColorfulRingProgressView


    override fun hasBoundaries(): Boolean {
        return false
    }

    override fun hasMemoryInfo(): Boolean {
        return true
    }

    override fun onCreateView(parent: ViewGroup): View {
        // The layout is inflated without attaching it to parent; it is returned instead.
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_hud, parent, false)
        equalizer = contentView.findViewById(R.id.equalizer)
        decorator = contentView.findViewById(R.id.decorator)
        barGroup = contentView.findViewById(R.id.barGroup)

        batteryTv = contentView.findViewById(R.id.tv_battery)
        memoryTv = contentView.findViewById(R.id.tv_memory)
        storageTv = contentView.findViewById(R.id.tv_storage)

        batteryView = contentView.findViewById(R.id.group_battery)
        batteryProgressView = contentView.findViewById(R.id.progress_battery)
        memoryView = contentView.findViewById(R.id.group_memory)
        memoryProgressView = contentView.findViewById(R.id.progress_memory)
        storageProgressView = contentView.findViewById(R.id.progress_storage)

        // Tapping the memory group calls the inherited cleanMemory.
        contentView.findViewById<View>(R.id.group_memory).setOnClickListener { cleanMemory() }

        return contentView
    }

    override fun onStart() {
        super.onStart()
        // Passing true makes the bars scale in before their value loops start.
        startAnimation(true)

        // The same number becomes both the storage text and the ring percent.
        val externalMemory = getAvailableExternalMemory()
        storageTv.text = externalMemory.toString()
        storageProgressView.setPercent(externalMemory.toFloat())
    }

    override fun onMemoryInsufficient() {
        memoryTv.setTextColor(Color.RED)
        memoryProgressView.setThemeColor(Color.RED)

        // Alpha fades from 1 to 0 over 500 ms, then reverses, repeating without end, so one full
        // blink takes 1 s. It stops only when onMemoryPercentChanged gets clean = true.
        val blinkAnimation = AlphaAnimation(1f, 0f)
        blinkAnimation.interpolator = AccelerateInterpolator()
        blinkAnimation.duration = 500
        blinkAnimation.repeatMode = Animation.REVERSE
        blinkAnimation.repeatCount = Animation.INFINITE
        memoryTv.startAnimation(blinkAnimation)
    }

    override fun onMemoryPercentChanged(p: Int, clean: Boolean) {
        // Only a clean update clears the blink and the red colour; other updates just change the
        // number and the ring.
        if (clean) {
            memoryTv.clearAnimation()
            memoryTv.setTextColor(themeColor)
            memoryProgressView.setThemeColor(themeColor)
        }

        memoryTv.text = p.toString()
        memoryProgressView.setPercent(p.toFloat())
    }

    override fun onBatteryPercentChanged(p: Int) {
        batteryTv.text = p.toString()
        batteryProgressView.setPercent(p.toFloat())
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before restarting, so a later onResume starts no second set of loops
        // unless the flag is set again.
        if (animationFinished) {
            animationFinished = false
            startAnimation(false)
        }
    }

    private fun startAnimation(init: Boolean) {
        val count = barGroup.childCount

        for (i in 0 until count) {
            val view = barGroup.getChildAt(i) as ViewGroup
            // Each bar's id is overwritten with its index, starting at 0.
            view.id = i

            if (init)
                initAnimation(view, i)
            else {
                // Alpha is reset to fully opaque and the bar skips the scale-in, going straight to
                // its value loop.
                view.alpha = 1.0f
                startAnimation(view)
            }
        }
    }

    private fun initAnimation(view: ViewGroup, i: Int) {
        view.scaleX = 0.0f
        view.scaleY = 0.0f
        view.alpha = 1.0f

        // Each bar grows from zero size over 800 ms, delayed by i × 200 ms. For example, the bar
        // at i = 2 starts at 400 ms and is full size at 1200 ms. When that animation ends, the bar
        // begins its value loop.
        view.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(800)
            .setStartDelay(i.toLong() * 200)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    startAnimation(view)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            .start()
    }

    private fun startAnimation(viewGroup: ViewGroup) {
        val progressView = viewGroup.getChildAt(0) as RadiusProgressLineView
        val text = viewGroup.getChildAt(1) as TextView

        // nextInt(100) yields 0 to 99. The ring and text then animate from the current progress to
        // this target in 200 ms, for example 30 to 75.
        val toAnim = abs(Random().nextInt(100))
        val animator = ValueAnimator.ofInt(progressView.progress, toAnim).setDuration(200)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            Logger.d("AllPluginPass", "animate")
            val value = valueAnimator.animatedValue as Int
            progressView.progress = value
            text.text = value.toString()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The chain of 200 ms animations continues only while isVisible is true. Once the
                // chain stops, only startAnimation(false) from onResume starts it again.
                if (isVisible) {
                    startAnimation(viewGroup)
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        // barGroup is looked up again from the inherited contentView before its children are
        // recoloured.
        barGroup = contentView.findViewById<ViewGroup>(R.id.barGroup)

        batteryTv.setTextColor(color)
        memoryTv.setTextColor(color)
        storageTv.setTextColor(color)
        batteryProgressView.setThemeColor(color)
        memoryProgressView.setThemeColor(color)
        storageProgressView.setThemeColor(color)

        val count = barGroup.childCount

        // Every bar gets the new colour on both its line view and its text, relying on the same
        // child order as startAnimation.
        for (i in 0 until count) {
            val view = barGroup.getChildAt(i) as ViewGroup
            val progressView = view.getChildAt(0) as RadiusProgressLineView
            val text = view.getChildAt(1) as TextView

            progressView.setBarColor(color)
            text.setTextColor(color)
        }
    }
}
