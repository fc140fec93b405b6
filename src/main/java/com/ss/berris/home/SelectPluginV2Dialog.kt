/*
 * Uses the callbacks given to show. Tapping a locked id stores it in previewing and calls
 * select(id, true). The apply button then plays an ad through AdUnlocker and applies the id on
 * APPLIED; with nothing previewed, it calls goPremium. Applying clears previewing, calls
 * select(id, false) and dismisses.
 */
package com.ss.berris.home

import android.app.Activity
import android.view.View
import com.ss.berries.R
import com.ss.berris.store.AdUnlocker
import com.ss.common.ads.AbsInterstitialAd
import indi.shinado.piping.bridge.IConfigBridge.Status

/** Picks a widget: free ones apply, locked ones are previewed and apply for an ad watched (or premium). */
class SelectPluginV2Dialog(private val id: Int, activity: Activity, private val ad: AbsInterstitialAd?) :
    SelectPluginDialog(activity, id, "V2") {

    /**
     * A no-op until show replaces it.
     */
    private var select: (Int, Boolean) -> Unit = { _, _ -> }
    /**
     * -1 means no locked id is being previewed.
     */
    private var previewing = -1

    fun show(select: (Int, Boolean) -> Unit, goPremium: () -> Unit) {
        this.select = select
        open(R.string.watch_ad_to_apply)
        findViewById<View>(R.id.btn_apply).setOnClickListener { if (previewing != -1) unlock(previewing) else goPremium() }
        // apply sets previewing to -1 before dismissing, so this fires only when the dialog is
        // left mid-preview, and it calls select with the constructor's id.
        setOnDismissListener { if (previewing != -1) select(id, true) }
    }

    override fun onPick(id: Int) {
        // Free ids skip the preview and apply at once.
        if (isFree(id)) return apply(id)
        previewing = id
        select(id, true)
    }

    private fun unlock(id: Int) = AdUnlocker(activity, ad).start(true) { status ->
        report("ad", "${id}_$status")
        // Any status other than APPLIED leaves the preview and the dialog open.
        if (status == Status.APPLIED) apply(id)
    }

    private fun apply(id: Int) {
        previewing = -1
        select(id, false)
        dismiss()
    }
}
