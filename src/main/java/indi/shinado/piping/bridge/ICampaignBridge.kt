package indi.shinado.piping.bridge

import android.view.ViewGroup

/** The host shows the campaign configured under [key] inside [parent]. */
interface ICampaignBridge {
    /**
     * onSucceed or onFailed reports whether the campaign showed; onClicked reports a tap.
     */
    fun displayCampaign(parent: ViewGroup, key: String, from: String, type: Int,
                        onSucceed: () -> Unit, onFailed: () -> Unit, onClicked: () -> Unit)
}
