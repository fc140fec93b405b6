/*
 * Shows a terminal-styled status panel with a typed header, a clock, a date and a line of device
 * figures. getView inflates the layout, binds the four lateinit text views and applies the console
 * typeface, so it must run before any other method touches them. Battery and memory callbacks only
 * store values. refreshTime then builds the info line from those values, so new readings appear on
 * the next time tick. enter reveals the views, either animated or instantly, and then runs the
 * caller's callback.
 */
package com.ss.arison.widgets

import android.animation.Animator
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.h6ah4i.android.widget.advrecyclerview.animator.OnAnimationEndListener
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.arison.views.AutoTypeTextView
import com.ss.berris.impl.Methods
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TermuxWidget : AbsArisWidget() {

    lateinit var headTv: AutoTypeTextView
    lateinit var timeTv: TextView
    lateinit var dateTv: TextView
    lateinit var infoTv: TextView

    /**
     * The 24-hour pattern renders, for example, 09:05:03 with seconds, so it suits a per-second
     * refresh.
     */
    val timeSdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    val dateSdf = SimpleDateFormat("EEE MMM dd zzz yyyy", Locale.getDefault())

    val INIT_TEXT =
        "GNU/LINUX 4.15.0-26_generic x86-64\nAris v. ${Methods.getVersionName()}.8920_nightly aris abui 2020\n>_ Command-line user interface installed on device XNJI910323NP\n" +
                ">_ Initiating completed. "

    private var batteryValue: Int = 0
    private var batteryStatus: String = ""
    private var memoryValue: Int = 0
    private var storageValue: Int = 0
    private var storageStatus: String = ""

    override fun refreshTime() {
        timeTv.text = timeSdf.format(Date())
        // With battery 80, status "Charging" and memory 45, this reads "[Battery 80% Charging]
        // [Memory 45%] [Storage n%]", and storage is recomputed on every call.
        infoTv.text =
            "[Battery $batteryValue% $batteryStatus] [Memory $memoryValue%] [Storage ${getAvailableExternalMemory()}%]"
    }

    override fun refreshDate() {
        dateTv.text = dateSdf.format(Date())
    }

    override fun refreshMemory(memoryUsed: Int) {
        memoryValue = memoryUsed
    }

    override fun onBatteryStatusChanged(status: String?) {
        // A null status is shown as "nil" rather than left blank.
        batteryStatus = status ?: "nil"
    }

    override fun onBatteryPercentChanged(percent: Int) {
        batteryValue = percent
    }

    override fun onWiFiStatusChanged(status: Int) {}
    override fun onWiFiSignalChanged(signal: Int) {}
    override fun onBluetoothStatusChanged(status: Int) {}
    override fun onBluetoothSignalChanged(signal: Int) {}

    override fun enter(then: () -> Unit, animate: Boolean) {
        if (animate) {
            // The fades run inside the block passed to input. They start together with 0, 200 and
            // 400 ms delays, each lasting 240 ms, so the info view ends at about 640 ms and only
            // then is then invoked.
            headTv.input(INIT_TEXT) {
                dateTv.animate().alpha(1f).setDuration(240).start()
                timeTv.animate().alpha(1f).setDuration(240).setStartDelay(200).start()
                infoTv.animate().alpha(1f).setDuration(240).setStartDelay(400)
                    .setListener(object : OnAnimationEndListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            then()
                        }
                    }).start()
            }
        } else {
            // Without animation, every view is shown at once and then runs synchronously.
            headTv.text = INIT_TEXT
            dateTv.alpha = 1f
            timeTv.alpha = 1f
            infoTv.alpha = 1f
            then()
        }

        // start runs in both branches straight away, not after the animation finishes.
        start()
    }

    fun setTextSize(size: Float) {
        headTv.textSize = size
        // Clock and date use double the base size, so 12 gives 24.
        timeTv.textSize = size * 2
        dateTv.textSize = size * 2
        infoTv.textSize = size
    }

    override fun setTextColor(c: Int) {
        headTv.setTextColor(c)
        timeTv.setTextColor(c)
        dateTv.setTextColor(c)
        // Alpha 188 of 255 keeps the info line at about 74% opacity, dimmer than the other views.
        infoTv.setTextColor(ColorUtils.setAlphaComponent(c, 188))
    }

    override fun getView(parent: ViewGroup, pri: PRI): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_termux_widget, parent, false)

        headTv = view.findViewById(R.id.headTv)
        timeTv = view.findViewById(R.id.timeTv)
        dateTv = view.findViewById(R.id.dateTv)
        infoTv = view.findViewById(R.id.infoTv)

        // The cast requires console to be an AdvanceConsole, or it throws ClassCastException.
        val typeface: Typeface = (console as AdvanceConsole).typeface
        headTv.setTypeface(typeface)
        timeTv.setTypeface(typeface)
        dateTv.setTypeface(typeface)
        infoTv.setTypeface(typeface)

        start()
        return view
    }
}
