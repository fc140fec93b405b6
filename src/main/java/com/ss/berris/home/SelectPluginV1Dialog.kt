/*
 * A subclass whose show opens the grid with a go-premium button. Picking a free id, or a locked
 * one once premium succeeds, saves the id for the slot in PluginSettings and posts
 * OnPluginUnlockedEvent. It then dismisses and posts RestartEvent.
 */
package com.ss.berris.home

import android.app.Activity
import android.view.View
import com.ss.arison.plugins.OnPluginUnlockedEvent
import com.ss.arison.plugins.PluginSettings
import com.ss.berries.R
import com.ss.berris.IPremium
import indi.shinado.piping.config.RestartEvent
import org.greenrobot.eventbus.EventBus

/** Picks the widget of [slot] for good (PluginSettings), the launcher restarting with it; locked ones need premium. */
class SelectPluginV1Dialog(private val slot: Int, activity: Activity) :
    SelectPluginDialog(activity, PluginSettings(activity).getPluginId(slot), "V1") {

    override fun show() {
        open(R.string.go_premium)
        // A successful premium result only dismisses the dialog here; no id is applied.
        findViewById<View>(R.id.btn_apply).setOnClickListener { premium { dismiss() } }
    }

    override fun onPick(id: Int) {
        // A locked id is applied only after the premium callback reports true.
        if (isFree(id)) apply(id) else premium { apply(id) }
    }

    /**
     * Nothing happens when the activity is not IPremium or the result is false.
     */
    private fun premium(then: () -> Unit) {
        (activity as? IPremium)?.goPremium(false, "selectWidget") { if (it) then() }
    }

    private fun apply(id: Int) {
        PluginSettings(activity).updatePlugin(slot, id)
        EventBus.getDefault().post(OnPluginUnlockedEvent(slot))
        dismiss()
        // RestartEvent is posted after the setting is saved and the dialog is dismissed.
        EventBus.getDefault().post(RestartEvent())
    }
}
