/*
 * Builds the menu in code: one TextView per entry, labelled by the string at the same index,
 * stacked in a vertical layout. A tap closes the menu, logs popup_ followed by the config id, and
 * then opens the choice. Settings open through ConfigurationFragment; every other entry is passed
 * to the activity when it is an IConfigBridge.
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.berries.R
import com.ss.berris.ConfigUtils
import com.ss.berris.configs.ConfigurationFragment
import indi.shinado.piping.bridge.IConfigBridge

/** The config menu as a small window at the bottom: each entry opens its picker; settings open for [launcher]. */
class ConfigPopupWindowDialog(private val activity: Activity, private val launcher: Any) :
    Dialog(activity, com.ss.views.R.style.MGDialog) {

    /**
     * The order must match R.array.config_popup_items, because names[i] labels entries[i]. An
     * array shorter than eight entries would throw while the menu is built.
     */
    private val entries = intArrayOf(
        IConfigBridge.WALLPAPER, IConfigBridge.WIDGET, IConfigBridge.CONSOLE, IConfigBridge.TEXT,
        IConfigBridge.RESULT, IConfigBridge.KEYBOARD, IConfigBridge.COLOR, IConfigBridge.SETTINGS
    )

    init {
        val names = activity.resources.getStringArray(R.array.config_popup_items)
        // Converts 12dp of padding to pixels for this screen's density.
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, activity.resources.displayMetrics).toInt()
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xEE000000.toInt())
            entries.forEachIndexed { i, config ->
                addView(TextView(activity).apply {
                    text = names[i]
                    setTextColor(0xFF00FF19.toInt())
                    setPadding(pad, pad, pad, pad)
                    setOnClickListener {
                        dismiss()
                        open(config)
                    }
                })
            }
        })
        window?.setGravity(Gravity.BOTTOM)
    }

    private fun open(config: Int) {
        TutorialLog.log(activity, "popup_$config")
        // If the activity is not an IConfigBridge, a non-settings entry only closes the menu and
        // logs.
        if (config == IConfigBridge.SETTINGS) ConfigurationFragment.start(activity, ConfigUtils().getBundle(activity, launcher, ""))
        else (activity as? IConfigBridge)?.config(config)
    }
}
