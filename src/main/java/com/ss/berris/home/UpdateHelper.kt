/*
 * Shows an update dialog whose button opens a URL taken from remote config, and reports "show" and
 * "click" events under the caller's tag. The URL is chosen once, before the dialog is built, so
 * one dialog always opens the same URL.
 */
package com.ss.berris.home

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ss.berris.analystics.Analystics
import com.ss.berris.helper.WebsiteUtil
import com.ss.common.Logger
import com.ss.common.util.CommonUtil
import com.ss.views.R
import configs.RemoteConfig

class UpdateHelper(val context: Context) {

    fun update(from: String) {
        val url = getUpdateUrl()
        Analystics.report(context, from, "show")

        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(com.ss.berries.R.layout.dialog_free_unlock_fail_n_update)

        // Failures while showing the dialog or wiring the button are swallowed, so the dialog may
        // silently not appear or not respond.
        try {
            dialog.show()

            dialog.findViewById<View>(com.ss.berries.R.id.btn_update).setOnClickListener {
                Analystics.report(context, from, "click")
                WebsiteUtil.start(context, url)
                dialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    fun getUpdateUrl(): String {
        var url = RemoteConfig().getString(RemoteConfig.AD_FAIL_TO_UPDATE_URL)
        // A semicolon-separated value holds several candidate URLs, and one is picked using the
        // index from CommonUtil.getRandom(urls.size, 0); for example, "a;b" splits into two
        // entries. A value with no semicolon is returned as is.
        if (url.contains(";")) {
            val urls = url.split(";")
            val index = CommonUtil.getRandom(urls.size, 0)
            val picked = urls[index]
            Logger.d(TAG, "$url\n, $index, $picked")
            url = picked
        } else {
            Logger.d(TAG, url)
        }
        return url
    }

    companion object {
        private const val TAG = "UpdateHelper"
    }
}
