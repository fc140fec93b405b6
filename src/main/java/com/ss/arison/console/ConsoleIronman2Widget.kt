/*
 * Builds a console-style dashboard, inflating its layout only once and reusing it after that, then
 * fills it with battery, storage and clock values as AbsArisWidget calls the refresh callbacks.
 * The lateinit fields are set only in the first getView, so the callbacks, enter and setTextColor
 * depend on getView having run. enter starts the spinning rings, the three column charts one after
 * another, the looping image animations and the bar group. The bars grow in, then keep jumping to
 * random values until hasPaused is set, and onResume restarts them.
 */
package com.ss.arison.console

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.core.view.forEach
import androidx.core.view.forEachIndexed

import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.arison.memory.ColumnChartPresenter
import com.ss.arison.plugins.imp.MatrixEffect
import com.ss.views.ProgressLineView
import com.ss.views.RadiusHorizontalProgressLineView
import com.ss.views.RingProgressView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

import lecho.lib.hellocharts.view.ColumnChartView

@Suppress("DEPRECATION")
class ConsoleIronman2Widget : AbsArisWidget() {

    /**
     * Null until the first getView; the later code reads it with view!!, so it must not be used
     * before that call.
     */
    private var view: View? = null
    /**
     * Twenty-four hour pattern, formatted again on every refreshTime call.
     */
    private val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * The lateinit views and presenters are set only inside the first getView.
     */
    private lateinit var timeTv: TextView
    private lateinit var batteryProgressView: RingProgressView
    private lateinit var batteryTv: TextView
    private lateinit var storageTv: TextView
    private lateinit var storageProgressView: ProgressLineView

    private lateinit var presenter1: ColumnChartPresenter
    private lateinit var presenter2: ColumnChartPresenter
    private lateinit var presenter3: ColumnChartPresenter

    /**
     * The first onResume does not restart the bars; each later resume restarts the random loop
     * without the scale-in.
     */
    private var firstResume = true

    override fun getView(parent: ViewGroup?): View {
        // Inflating and wiring happen once, so a second call keeps the views and presenters
        // already built.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.widget_console_ironman2, parent, false)

            // Fixed decorative values that no callback changes later.
            view!!.findViewById<ProgressLineView>(R.id.progressLineView1).setProgress(20)
            view!!.findViewById<ProgressLineView>(R.id.progressLineView2).setProgress(12)
            view!!.findViewById<ProgressLineView>(R.id.progressLineView3).setProgress(36)

            view!!.findViewById<ImageView>(R.id.square).setColorFilter(Color.RED)

            val progressGroup = view!!.findViewById<ViewGroup>(R.id.progress_group)
            // Each child of progress_group holds a bar and a label, and both are drawn in red.
            progressGroup.forEach {
                it.findViewById<RadiusHorizontalProgressLineView>(R.id.progressLineView).setBarColor(Color.RED)
                it.findViewById<TextView>(R.id.progressTv).setTextColor(Color.RED)
            }

            // Safe calls, so the tint is skipped if the layout has no view with this id.
            view!!.findViewById<ImageView>(R.id.p40_track_bcg)?.setColorFilter(Color.RED)
            view!!.findViewById<ImageView>(R.id.p40_track_c1)?.setColorFilter(Color.RED)

            timeTv = view!!.findViewById(R.id.timeTv)
            batteryProgressView = view!!.findViewById(R.id.batteryProgressView)
            batteryTv = view!!.findViewById(R.id.batteryTv)
            storageTv = view!!.findViewById(R.id.storageTv)
            storageProgressView = view!!.findViewById(R.id.storageProgressView)
            presenter1 = ColumnChartPresenter(context, view!!.findViewById<ColumnChartView>(R.id.column1))
            presenter2 = ColumnChartPresenter(context, view!!.findViewById<ColumnChartView>(R.id.column2))
            presenter3 = ColumnChartPresenter(context, view!!.findViewById<ColumnChartView>(R.id.column3))

        }
        // Runs on every call, including calls that reuse the cached view.
        start()
        return view!!
    }

    override fun onBatteryPercentChanged(p: Int) {
        // A value of 57 shows as "57%" and sets the ring to the same percent.
        batteryTv.text = "$p%"
        batteryProgressView.setPercent(p)
    }

    override fun onBatteryStatusChanged(status: String) {

    }

    override fun onBluetoothStatusChanged(status: Int) {

    }

    override fun onBluetoothSignalChanged(p: Int) {

    }

    override fun onWiFiStatusChanged(status: Int) {

    }

    override fun onWiFiSignalChanged(p: Int) {

    }

    override fun refreshDate() {

    }

    override fun refreshTime() {
        // Formats the current moment, for example 14:05:09.
        timeTv.text = sdf.format(Date())
    }

    override fun refreshMemory(p: Int) {
        storageProgressView.setProgress(p)
        storageTv.text = "$p%"
    }

    override fun enter(then: () -> Unit, animation: Boolean) {
        // The callback runs before any animation starts, not after they finish.
        then()
        val ringGroup = view!!.findViewById<ViewGroup>(R.id.ringGroup)
        ringGroup.forEachIndexed { index, view ->
            val ringProgressView = view as RingProgressView
            // Ring offsets grow by 200 per position, so the rings get 0, 200 and 400 in turn.
            ringProgressView.startSpinAnimation(index * 200)
        }

        // The no-argument Handler posts to the looper of the calling thread, so the second and
        // third charts are created 200 ms and 500 ms after the first.
        val handler = Handler()
        presenter1.onCreate()
        handler.postDelayed({
            presenter2.onCreate()
        }, 200)
        handler.postDelayed({
            presenter3.onCreate()
        }, 500)

        // Fades the center image in over one second and back out, forever.
        AlphaAnimation(0.0f, 1.0f).apply {
            duration = 1000L
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
            interpolator = LinearInterpolator()
            view!!.findViewById<ImageView>(R.id.p40_track_center).startAnimation(this)
        }

        // Turns counterclockwise around the image's own center, once every six seconds, with no
        // end.
        RotateAnimation(
                0.0f,
                -360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f).apply {
            duration = 6 * 1000L
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
            view!!.findViewById<ImageView>(R.id.p40_track_c1).startAnimation(this)
        }

        // The true flag picks the scale-in path before the random loop.
        startAnimation(true)
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
        } else
            startAnimation(false)

        // Resume and pause go to all three presenters together, after the base class call.
        presenter1.resume()
        presenter2.resume()
        presenter3.resume()
    }

    override fun onPause() {
        super.onPause()
        presenter1.pause()
        presenter2.pause()
        presenter3.pause()
    }

    override fun setTextColor(c: Int) {

        // The given color reaches only the matrix effect; every other view gets the fixed red
        // below.
        view?.findViewById<MatrixEffect>(R.id.matrix)?.setColor(c)

        // The widget keeps its own semi-transparent red theme regardless of the given color
        val color = ColorUtils.setAlphaComponent(Color.RED, 204)
        batteryProgressView.setThemeColor(color)
        batteryTv.setTextColor(color)
        storageTv.setTextColor(color)
        storageProgressView.setColor(color)
        // MULTIPLY blends the drawable's own colors with the red instead of painting over them.
        view?.findViewById<ImageView>(R.id.painting_battery_left)?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<ImageView>(R.id.painting_battery_right)?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<ImageView>(R.id.painting_battery_bottom)?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<TextView>(R.id.batteryTextTv)?.setTextColor(color)
        view?.findViewById<TextView>(R.id.storageTextTv)?.setTextColor(color)

        // Every child of ringGroup is cast to RingProgressView.
        val ringGroup = view?.findViewById<ViewGroup>(R.id.ringGroup)
        ringGroup?.forEach { view ->
            val ringProgressView = view as RingProgressView
            ringProgressView.setThemeColor(color)
        }
    }

    /**
     * With init true each group scales in first and then starts looping. With false the group is
     * made fully opaque and starts looping at once.
     */
    private fun startAnimation(init: Boolean) {
        view!!.findViewById<ViewGroup>(R.id.progress_group).forEachIndexed { index, view ->
            val viewGroup = view as ViewGroup
            // Replaces each group's id with its position, 0, 1, 2 and so on.
            viewGroup.id = index
            if (init)
                initAnimation(viewGroup, index)
            else {
                viewGroup.alpha = 1.0f
                startAnimation(viewGroup)
            }
        }
    }

    private fun initAnimation(group: ViewGroup, i: Int) {

        // Groups start collapsed and grow to full size over 800 ms. Group i waits i times 200 ms,
        // so the third group begins at 400 ms.
        group.scaleX = 0.0f
        group.scaleY = 0.0f
        group.alpha = 1.0f

        group.animate()
                .scaleX(1.0f).scaleY(1.0f)
                .setDuration(800).setStartDelay(i * 200L)
                .setInterpolator(DecelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // When the scale-in ends, the group passes straight into the random value
                        // loop.
                        startAnimation(group)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                }).start()
    }

    private fun startAnimation(viewGroup: ViewGroup) {
        // Expects the bar as child 0 and the label as child 1.
        val progressView = viewGroup.getChildAt(0) as RadiusHorizontalProgressLineView
        val textView = viewGroup.getChildAt(1) as TextView
        val now = progressView.progress
        val random = Random()
        // nextInt(100) gives 0 to 99, already positive, so abs leaves it unchanged.
        val target = Math.abs(random.nextInt(100))


        // Moves from the bar's current value to the target in 200 ms, writing each step to the bar
        // and the label. For example 30 to 80 shows the values counting up in between.
        ValueAnimator.ofInt(now, target).setDuration(200).apply {
            addUpdateListener {
                val animatedValue = it.animatedValue as Int
                progressView.progress = animatedValue
                textView.text = animatedValue.toString()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                // Keeps moving to new random values until the widget is paused
                override fun onAnimationEnd(animation: Animator) {
                    // Each step that ends starts the next, so the loop stops only when hasPaused
                    // is set at the end of a step.
                    if (!hasPaused)
                        startAnimation(viewGroup)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }

            })
        }.start()
    }
}
