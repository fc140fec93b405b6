/*
 * Banner widget that shows only the battery level, as a ring and as percentage text; the time,
 * date, memory, Bluetooth and Wi-Fi callbacks do nothing. The view is inflated once and cached.
 * getView must run before setTextColor or any battery update, since those use its lateinit fields.
 */
package com.ss.arison.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.R
import com.ss.views.RingProgressView

class H2dWidget : AbsBannerWidget() {

    private var view: View? = null

    /**
     * Later calls return the cached view whatever parent is given; pri is not used.
     */
    override fun getView(parent: ViewGroup, pri: PRI): View {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_widget_h2d, parent, false)
            batteryTv = view!!.findViewById(R.id.batteryTv)
            batteryView = view!!.findViewById(R.id.batteryView)
        }
        return view!!
    }

    override fun refreshTime() {

    }

    override fun refreshDate() {

    }

    override fun refreshMemory(percent: Int) {
    }

    private lateinit var batteryTv: TextView
    private lateinit var batteryView: RingProgressView

    /**
     * For example, 42 fills the ring to 42 and sets the text to "42%".
     */
    override fun onBatteryPercentChanged(percent: Int) {
        batteryView.setPercent(percent)
        batteryTv.text = "$percent%"
    }


    override fun onBatteryStatusChanged(status: String) {

    }

    override fun onBluetoothSignalChanged(percent: Int) {
    }

    override fun onBluetoothStatusChanged(status: Int) {
    }

    override fun onWiFiSignalChanged(percent: Int) {
    }

    override fun onWiFiStatusChanged(status: Int) {
    }

    /**
     * Colors the static label, the percentage text and the ring together.
     */
    override fun setTextColor(color: Int) {
        view!!.findViewById<TextView>(R.id.batteryLabel).setTextColor(color)
        batteryTv.setTextColor(color)
        batteryView.setThemeColor(color)
    }

    override fun enter(then: () -> Unit, animation: Boolean) {
        then()
    }
}
