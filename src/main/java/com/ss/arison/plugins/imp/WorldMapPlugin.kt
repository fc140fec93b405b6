/*
 * Shows a themed panel with a scrolling text console, a battery ring, a storage bar and decorative
 * images over a world map. onCreateView inflates the layout and binds the five views kept in
 * fields. The other images, labels and ring children are looked up by id each time applyColor
 * runs, so applyColor also depends on the inflated layout. onStart feeds CODING_TEXT to the
 * CodingView and samples storage once, while onResume and onPause forward to the CodingView after
 * the superclass handles them. Every tint uses the theme color at reduced alpha.
 */
package com.ss.arison.plugins.imp

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.views.ProgressLineView
import com.ss.views.RingProgressView

class WorldMapPlugin(
    context: Context,
    console: Console,
    parent: ViewGroup
) : BaseMemoryChartPlugin(context, console, parent) {

    private lateinit var codingView: CodingView
    private lateinit var batteryTv: TextView
    private lateinit var batteryProgressView: RingProgressView
    private lateinit var storageTv: TextView
    private lateinit var storageProgressView: ProgressLineView

    /**
     * Script handed to CodingView in onStart; trimIndent removes the raw string's shared
     * indentation so lines start at column zero, and drops the blank first and last lines.
     */
    val CODING_TEXT = """
                wsp_stp_auth_build.bui
                Account:******
                Password:***************
                Access granted
                Loading configurations...
                Loading variables...
                Loading system config...
                Initializing Protocol Aris...
                Initialization completed.
                Aris Console version 2.33
                wsp_stp_auth_build.bui
                ....__IDESERVICE={}
                ....__UPVARIANT={}
                ....__CDVARIANT={}
                ....__LDVARIANT={}
                ....__TCPPROTOCAL={}
                ....__IDECONNECTIONS={}
                ....__IDETERMINAL={}
                ....__IDECONSOLE={}
                ....__IDEPROFILES={}
                
            """.trimIndent()


    /**
     * Only views needed outside applyColor are stored in fields; everything applyColor tints just
     * once is fetched there by id instead.
     */
    override fun onCreateView(parent: ViewGroup): View {
        val contentView =
            LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_world, parent, false)

        codingView = contentView.findViewById(R.id.codingView)
        batteryProgressView = contentView.findViewById(R.id.batteryProgressView)
        batteryTv = contentView.findViewById(R.id.batteryTv)
        storageTv = contentView.findViewById(R.id.storageTv)
        storageProgressView = contentView.findViewById(R.id.storageProgressView)
        return contentView
    }

    @SuppressLint("SetTextI18n")
    override fun onBatteryPercentChanged(p: Int) {
        // p = 64 shows "64%" and sets the ring to 64; the value is passed through unclamped.
        batteryTv.text = "$p%"
        batteryProgressView.setPercent(p)
    }

    override fun onResume() {
        super.onResume()
        codingView.resume()
    }

    override fun onPause() {
        super.onPause()
        codingView.pause()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart call, and the later onPause and onResume calls act on this same
        // CodingView.
        codingView.start(CODING_TEXT, 4)

        // Storage is read once per start; the same Int drives the label and the line's progress,
        // e.g. 30 shows "30%" and calls setProgress(30).
        val availableExternalMemory = getAvailableExternalMemory()
        storageTv.text = "$availableExternalMemory%"
        storageProgressView.setProgress(availableExternalMemory)
    }


    override fun applyColor(c: Int) {
        super.applyColor(c)
        // setAlphaComponent keeps the RGB channels and sets alpha to 204 of 255, about 80%
        // opacity: 0xFF2196F3 becomes 0xCC2196F3. Every element below uses this translucent color,
        // never c itself.
        val colorWithAlpha = ColorUtils.setAlphaComponent(c, 204)
        batteryProgressView.setThemeColor(colorWithAlpha)
        batteryTv.setTextColor(colorWithAlpha)
        storageTv.setTextColor(colorWithAlpha)
        storageProgressView.setColor(colorWithAlpha)

        // MULTIPLY scales each pixel by the color, so white areas of the image take the tint and
        // black stays black, and the reduced alpha also lowers the image's opacity.
        contentView.findViewById<ImageView>(R.id.bcg_world_map)
            .setColorFilter(colorWithAlpha, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.painting_battery_left)
            .setColorFilter(colorWithAlpha, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.painting_battery_right)
            .setColorFilter(colorWithAlpha, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.painting_battery_bottom)
            .setColorFilter(colorWithAlpha, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<TextView>(R.id.batteryTextTv).setTextColor(colorWithAlpha)
        contentView.findViewById<TextView>(R.id.storageTextTv).setTextColor(colorWithAlpha)

        // Every child of ringGroup is cast to RingProgressView, so putting any other view type in
        // that group in the layout makes this loop throw ClassCastException.
        val ringGroup = contentView.findViewById<ViewGroup>(R.id.ringGroup)
        val childCount = ringGroup.childCount
        for (i in 0 until childCount) {
            val ring = ringGroup.getChildAt(i)
            (ring as RingProgressView).setThemeColor(colorWithAlpha)
        }
    }

    override fun getTitle(): String {
        // Returns a fixed title, independent of any plugin state.
        return "GLOBAL VIEW"
    }
}
