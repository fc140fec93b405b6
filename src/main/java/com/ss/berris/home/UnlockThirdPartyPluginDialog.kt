/*
 * Shows the two default plugin ids read from integer resources. The earn button disables itself,
 * shows progress and runs AdUnlocker. On APPLIED it saves both ids into slots 1 and 2 and posts
 * OnPluginUnlockedEvent for each. The dialog is dismissed whatever the status. The dismiss
 * listener logs the outcome and passes unlocked to the callback, so cancel gives false.
 */
package com.ss.berris.home

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import com.ss.arison.plugins.OnPluginUnlockedEvent
import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginSettings
import com.ss.berries.R
import com.ss.berris.store.AdUnlocker
import com.ss.berris.tutorial.TutorialLog
import indi.shinado.piping.bridge.IConfigBridge.Status
import org.greenrobot.eventbus.EventBus

/** After the tutorial: offers the widgets (plugins) of both slots for an ad watched; [show]'s callback tells if they were unlocked. */
class UnlockThirdPartyPluginDialog(private val activity: Activity) : Dialog(activity, com.ss.views.R.style.MGDialog) {
    private var unlocked = false
    /**
     * Index 0 holds slot 1's default id and index 1 holds slot 2's.
     */
    private val ids = intArrayOf(com.ss.arison.R.integer.slot1_default_id, com.ss.arison.R.integer.slot2_default_id)
        .map { activity.resources.getInteger(it) }

    fun show(then: (Boolean) -> Unit) {
        setContentView(R.layout.dialog_unlock_free_4_plugins_v3)
        findViewById<ImageView>(R.id.plugin1).setImageResource(PluginFactory.getDrawable(ids[0]))
        findViewById<ImageView>(R.id.plugin2).setImageResource(PluginFactory.getDrawable(ids[1]))
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_earn_points).setOnClickListener {
            // Disabled so a second tap cannot start another AdUnlocker while one is running.
            it.isEnabled = false
            findViewById<View>(R.id.progress_earn_point).visibility = View.VISIBLE
            AdUnlocker(activity).start(true) { status ->
                if (status == Status.APPLIED) unlock()
                // Dismissed after every status, so a failed ad also closes the dialog and reports
                // false.
                dismiss()
            }
        }
        setOnDismissListener {
            // The logged key ends in true or false, for example "plugin_unlock_true".
            TutorialLog.log(activity, "plugin_unlock_$unlocked")
            then(unlocked)
        }
        show()
    }

    private fun unlock() {
        val settings = PluginSettings(activity)
        ids.forEachIndexed { i, id ->
            settings.updatePlugin(i + 1, id)
            EventBus.getDefault().post(OnPluginUnlockedEvent(i + 1))
        }
        // Set only after both slots are saved, and read by the dismiss listener.
        unlocked = true
    }
}
