/*
 * Runs a console-style widget that shows battery and memory percentages, spins several decorative
 * images and ring views, and types a fixed text block through a CodingView. getView inflates the
 * layout once and caches the root and its child views. Later callbacks use those cached fields, so
 * getView must run before any callback touches them. enter starts all motion and the typing,
 * onResume and onPause forward to the typing view, and setTextColor spreads one tint across the
 * tree.
 */
package com.ss.arison.console

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.imp.MatrixEffect
import com.ss.views.ProgressLineView
import com.ss.views.RingProgressView

class ConsoleIronmanWidget : AbsArisWidget() {
    /**
     * Stays null until the first getView; enter dereferences it with !!, so calling enter earlier
     * throws.
     */
    private var view: View? = null
    private lateinit var codingView1: CodingView

    private lateinit var batteryProgressView: RingProgressView
    private lateinit var batteryTv: TextView
    private lateinit var storageProgressView: ProgressLineView
    private lateinit var storageTv: TextView

    /**
     * Eight newline-separated lines, handed to codingView1 in enter.
     */
    val CODING_TEXT =
        "....__IDESERVICE={}\n" +
                "....__UPVARIANT={}\n" +
                "....__LDVARIANT={}\n" +
                "....__TCPPROTOCAL={}\n" +
                "....__IDECONNECTIONS={}\n" +
                "....__IDETERMINAL={}\n" +
                "....__IDECONSOLE={}\n" +
                "....__IDEPROFILES={}"

    override fun getView(parent: ViewGroup?): View {
        // Inflating only once means repeated calls return the same root and never rebind the
        // lateinit fields. attachToRoot is false, so adding the view to parent is left to the
        // caller.
        if (view == null) {
            view =
                LayoutInflater.from(context).inflate(R.layout.widget_console_ironman, parent, false)

            codingView1 = view!!.findViewById(R.id.codingView1)
            batteryProgressView = view!!.findViewById(R.id.batteryProgressView)
            batteryTv = view!!.findViewById(R.id.batteryTv)
            storageTv = view!!.findViewById(R.id.storageTv)
            storageProgressView = view!!.findViewById(R.id.storageProgressView)
        }
        return view!!
    }

    override fun refreshDate() {
    }

    override fun refreshTime() {
    }

    /**
     * p is shown as given with a percent sign; no clamping happens here, so the range comes from
     * the caller.
     */
    override fun onBatteryPercentChanged(p: Int) {
        batteryTv.text = "$p%"
        batteryProgressView.setPercent(p)
    }

    override fun onBatteryStatusChanged(status: String?) {
    }

    override fun onBluetoothStatusChanged(status: Int) {
    }

    override fun onBluetoothSignalChanged(p: Int) {
    }

    override fun onWiFiStatusChanged(status: Int) {
    }

    override fun onWiFiSignalChanged(p: Int) {
    }

    /**
     * Uses the same label format as the battery callback, but feeds a line view instead of a ring.
     */
    override fun refreshMemory(p: Int) {
        storageProgressView.setProgress(p)
        storageTv.text = "$p%"
    }

    /**
     * The animation flag is not read. then() runs as soon as the animations and typing have been
     * started, not after they finish.
     */
    override fun enter(then: () -> Unit, animation: Boolean) {
        startAnimationLeftTop()
        startAnimationLeftBottom()
        val ringGroup = view!!.findViewById<ViewGroup>(R.id.ringGroup)
        // Each child gets a delay of i * 200, so the fourth child gets 600. The cast assumes every
        // child of ringGroup is a RingProgressView; any other child type throws
        // ClassCastException.
        for (i in 0 until ringGroup.childCount) {
            val ringProgressView = ringGroup.getChildAt(i) as RingProgressView
            ringProgressView.startSpinAnimation(i * 200)
        }

        codingView1.start(CODING_TEXT, 3)

        then()
    }

    override fun onResume() {
        super.onResume()
        codingView1.resume()
    }

    override fun onPause() {
        super.onPause()
        codingView1.pause()
    }

    /**
     * Both images turn clockwise around their own centres, forever and at constant speed. camo1
     * takes 8000 ms per turn and camo2 takes 6500 ms, so the two drift out of phase.
     */
    private fun startAnimationLeftTop() {
        val anim1 = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim1.setDuration(6500L)
        anim1.setInterpolator(LinearInterpolator())
        anim1.setRepeatCount(Animation.INFINITE)
        anim1.setRepeatMode(Animation.RESTART)

        val anim2 = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim2.setDuration(8000L)
        anim2.setInterpolator(LinearInterpolator())
        anim2.setRepeatCount(Animation.INFINITE)
        anim2.setRepeatMode(Animation.RESTART)

        view?.findViewById<ImageView>(R.id.camo1_foreground)?.startAnimation(anim2)
        view?.findViewById<ImageView>(R.id.camo2_foreground)?.startAnimation(anim1)
    }

    /**
     * p41_c1 turns counterclockwise once every 6 s, while p41_c2 turns clockwise every 7.5 s. The
     * safe calls skip any id missing from the layout.
     */
    private fun startAnimationLeftBottom() {
        val rotateAnimation = RotateAnimation(
            0f,
            -360f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        rotateAnimation.duration = 6000L
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART
        view?.findViewById<ImageView>(R.id.p41_c1)?.startAnimation(rotateAnimation)

        val rotateAnimation2 = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        rotateAnimation2.duration = 7500L
        rotateAnimation2.interpolator = LinearInterpolator()
        rotateAnimation2.repeatCount = Animation.INFINITE
        rotateAnimation2.repeatMode = Animation.RESTART
        view?.findViewById<ImageView>(R.id.p41_c2)?.startAnimation(rotateAnimation2)
    }

    override fun setTextColor(c: Int) {
        // The matrix view receives the colour unchanged; everything below gets the reduced-alpha
        // copy.
        view?.findViewById<MatrixEffect>(R.id.matrix)?.setColor(c)

        // Alpha becomes (255 * 0.8).toInt() = 204, replacing c's own alpha. For example, opaque
        // 0xFFFF0000 becomes 0xCCFF0000.
        val c2 = ColorUtils.setAlphaComponent(c, (255 * 0.8f).toInt())

        // These fields are lateinit, so calling setTextColor before getView throws. The lookups
        // through view?. simply do nothing in that case.
        batteryProgressView.setThemeColor(c2)
        batteryTv.setTextColor(c2)
        storageTv.setTextColor(c2)
        storageProgressView.setColor(c2)
        // MULTIPLY tints the drawable by multiplying its pixels with c2, so white areas take the
        // colour and dark areas stay dark.
        view?.findViewById<ImageView>(R.id.painting_battery_left)
            ?.setColorFilter(c2, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<ImageView>(R.id.painting_battery_right)
            ?.setColorFilter(c2, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<ImageView>(R.id.painting_battery_bottom)
            ?.setColorFilter(c2, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<TextView>(R.id.batteryTextTv)?.setTextColor(c2)
        view?.findViewById<TextView>(R.id.storageTextTv)?.setTextColor(c2)

        // The safe lookup is used because view may still be null. The loop makes the same
        // all-RingProgressView cast as in enter.
        val ringGroup = view?.findViewById<ViewGroup>(R.id.ringGroup)
        if (ringGroup != null) {
            for (i in 0 until ringGroup.childCount) {
                val ringProgressView = ringGroup.getChildAt(i) as RingProgressView
                ringProgressView.setThemeColor(c2)
            }
        }

        view?.findViewById<ImageView>(R.id.camo1_background)
            ?.setColorFilter(c2, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<ImageView>(R.id.camo1_foreground)
            ?.setColorFilter(c2, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<ImageView>(R.id.p41_c1)?.setColorFilter(c2, PorterDuff.Mode.MULTIPLY)
        view?.findViewById<ImageView>(R.id.p41_c2)?.setColorFilter(c2, PorterDuff.Mode.MULTIPLY)
    }
}
