/*
 * Free ids, and the id already saved for the slot, apply at once. Other ids query the sku
 * "plugin_<id>". A null billing or an empty result shows a failure toast; otherwise a purchase
 * starts. onPurchasesUpdated saves the id for the slot in PluginSettings and applies it. Applying
 * calls the select callback with false and dismisses.
 */
package com.ss.berris.home

import android.app.Activity
import android.view.View
import android.widget.Toast
import billing.BillingConstants
import billing.BillingManager
import com.ss.arison.plugins.PluginSettings
import com.ss.berries.R
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkusQueryCallback

/** Picks the widget of [slot]: free ones apply, locked ones are bought one by one (sku "plugin_<id>"). */
class SelectPluginV3Dialog(private val slot: Int, id: Int, activity: Activity, private val billing: BillingManager?) :
    SelectPluginDialog(activity, id, "V3") {

    private var select: (Int, Boolean) -> Unit = { _, _ -> }

    fun show(select: (Int, Boolean) -> Unit) {
        this.select = select
        open(com.ss.arison.R.string.cancel)
        // The apply button, labelled cancel, only dismisses.
        findViewById<View>(R.id.btn_apply).setOnClickListener { dismiss() }
    }

    override fun onPick(id: Int) {
        // For example, with 12 saved for the slot, picking 12 applies without any purchase.
        if (isFree(id) || PluginSettings(activity).getPluginId(slot) == id) return apply(id)
        val billing = billing ?: return failed()
        // For id 7 the sku is "plugin_7".
        val sku = "plugin_$id"
        billing.querySkuDetails(listOf(sku), BillingConstants.INAPP, SkusQueryCallback { skus ->
            if (skus.isNullOrEmpty()) return@SkusQueryCallback failed()
            billing.startPurchase(sku, object : PurchaseItemCallback {
                override fun onPurchasesUpdated(item: PurchaseItem?) {
                    report("purchased", sku)
                    PluginSettings(activity).updatePlugin(slot, id)
                    apply(id)
                }

                // A cancellation is only reported with its code; the dialog stays open.
                override fun onPurchaseCancelled(item: PurchaseItem?, code: Int) = report("cancelled", "${sku}_$code")
            })
        })
    }

    private fun failed() = Toast.makeText(activity, R.string.failed, Toast.LENGTH_LONG).show()

    private fun apply(id: Int) {
        select(id, false)
        dismiss()
    }
}
