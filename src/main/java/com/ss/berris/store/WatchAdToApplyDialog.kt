/*
 * Shows an item preview with a cancel button and an earn button. Earn starts an AdUnlocker, and
 * any unlock result closes the dialog. The dismiss listener set by doShow(then) logs the status
 * and hands it back. Cancel closes the dialog with the starting NONE status.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.Methods
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AbsInterstitialAd
import indi.shinado.piping.bridge.IConfigBridge.Status

/** Offers to apply [preview]'s item for watching an ad (a video, or an interstitial when [interstitial]); tells the status when dismissed. */
open class WatchAdToApplyDialog @JvmOverloads constructor(
    val activity: Activity, val from: String, val preview: String,
    private val interstitial: Boolean = false, ad: AbsInterstitialAd? = null
) : Dialog(activity, com.ss.views.R.style.MGDialog) {

    private val unlocker = AdUnlocker(activity, ad)
    private var status = Status.NONE

    fun doShow(then: (Status) -> Unit) {
        // When ads are disabled no dialog appears, and then gets AD_DISABLED straight away.
        if (Methods.isAdsDisabled()) return then(Status.AD_DISABLED)
        // Every dismissal passes through this listener, so it sees NONE after cancel and the
        // unlock status after an ad. The status is logged under watchAd_ followed by from.
        setOnDismissListener {
            Analystics.report(activity, "watchAd_$from", status.toString())
            then(status)
        }
        doShow()
    }

    open fun doShow() {
        setContentView(R.layout.dialog_free_unlock_theme)
        WrapImageLoader.getInstance().displayImage(preview, findViewById<ImageView>(R.id.theme_preview))
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.btn_earn_points).setOnClickListener { load() }
        show()
    }

    /** Plays the ad; a watched one applies. */
    fun load() {
        // The ? calls skip a view that the current layout lacks.
        findViewById<View>(R.id.btn_earn_points)?.isEnabled = false
        findViewById<View>(R.id.progress_earn_point)?.visibility = View.VISIBLE
        // A true interstitial flag turns the video request off. The dialog closes on every status,
        // not only on APPLIED.
        unlocker.start(!interstitial) {
            status = it
            dismiss()
        }
    }
}
