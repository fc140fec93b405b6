/*
 * Handles a tap on a console widget in the selection dialog by applying it, asking for premium,
 * previewing it or unlocking it through an ad. The choice depends on whether the widget is free,
 * whether ads are disabled and on remote config flags. Applying saves the widget id to the owner's
 * configs, posts a ConsoleWidgetIdChangedEvent on the default EventBus and dismisses the dialog.
 * The callback objects receive this listener so they can apply the widget later.
 */
package com.ss.berris.home

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.arison.configs.ConsoleWidgetIdChangedEvent
import com.ss.arison.widgets.ConsoleWidget
import com.ss.berris.impl.Methods

import configs.RemoteConfig

import indi.shinado.piping.bridge.IConfigBridge

import org.greenrobot.eventbus.EventBus

class ConsoleWidgetClickListener(private val dialog: Dialog?, private val owner: SelectConsoleWidgetV1Dialog):OnItemClickListener() {
    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // replace the dialog's dismiss listener with a no-op
        dialog?.setOnDismissListener(this@ConsoleWidgetClickListener::onDismiss)
        // A null item ends the click with no effect, but only after the dismiss listener has
        // already been replaced.
        val p = owner.adapter.getItem(position) ?: return
        if (owner.isFree(p)) {
            owner.report("config", "free_apply")
            apply(p)
        } else if (Methods.isAdsDisabled()) {
            owner.goPremium("selectWidget") { pass ->
                if (pass)
                    apply(p)
            }

        } else {
            owner.report("config", "ep")
            // Preview takes precedence over both unlock strategies; strategy 0 goes through
            // premium, and any other value goes through the rewarded-ads branch below.
            if (owner.remoteConfig.getBoolean(RemoteConfig.PREVIEW_WIDGET))
                preview(p)
            else if (owner.remoteConfig.getInt(RemoteConfig.APPLY_THEME_STRATEGY) == 0) {
                owner.goPremium("selectWidget", ConsoleWidgetPremiumCallback(this, p, owner))
            } else {
                //mode rewarded ads
                if (owner.remoteConfig.getBoolean(RemoteConfig.REWARDED_NOT_ENABLED)) {
                    owner.mContext.applyForFree("widget", "") { status ->
                        if (status === IConfigBridge.Status.APPLIED) {
                            apply(p)

                        }
                    }
                } else {

                    owner.mContext.watchAdToUnlock("widget", "", false, ConsoleWidgetAdCallback(owner, this, p))
                }
            }
        }
    }

    private fun preview(p: ConsoleWidget) {
        owner.report("preview", p.id.toString())
        // The current id is read before the event is posted and is passed to the preview callback;
        // configs is not written here, so only listeners of the event see the new widget.
        val prev = owner.configs.consoleWidgetId
        EventBus.getDefault().post(ConsoleWidgetIdChangedEvent(p.id))
        dialog?.dismiss()
        owner.goPremium("previewWidget", ConsoleWidgetPreviewCallback(this, p, owner, prev))
    }

    /**
     * Internal rather than private so the premium and ad callbacks, which receive this listener,
     * can apply the widget.
     */
    internal fun apply(p: ConsoleWidget) {
        owner.report("select", p.id.toString())
        owner.configs.consoleWidgetId = p.id
        EventBus.getDefault().post(ConsoleWidgetIdChangedEvent(p.id))
        dialog?.dismiss()
    }

    /**
     * Empty, so dismissing the dialog after a tap runs no dismiss logic.
     */
    private fun onDismiss(di: DialogInterface) {

    }


}
