/*
 * A progress dialog shows while the code is looked up and saved. Every path ends in done, which
 * dismisses the dialog, reports the outcome by its string resource name and shows it as a toast.
 * After end is called, done does nothing.
 */
package com.ss.berris.accounts

import android.app.Activity
import android.app.Dialog
import android.widget.Toast
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.saas.LeanCloudQuery
import com.ss.berris.widget.ProgressDialog
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback

/**
 * Redeems a code: only a code the server holds (RedeemCodes: code, used) and not used yet counts; it is marked
 * used by this device and kept (BerrisPreference.setRedeemSucceed). Anything else is refused.
 */
class RedeemPremiumHelper(private val activity: Activity) {
    /**
     * Set only once a lookup starts, so a refused empty code leaves it null and done's dismiss
     * does nothing.
     */
    private var dialog: Dialog? = null
    /**
     * Set by end and checked by done, so answers that come after the host is gone neither toast
     * nor report.
     */
    private var ended = false

    fun redeem(code: String) {
        // Trimmed so that spaces around a pasted code do not defeat the equality query. A code of
        // only spaces becomes empty and is refused without a server call.
        val c = code.trim()
        if (c.isEmpty()) return done(R.string.redeem_invalid)
        dialog = ProgressDialog.show(activity, activity.getString(R.string.loading), activity.getString(R.string.please_wait))
        LeanCloudQuery().apply { setName("RedeemCodes") }.equalTo("code", c).find(object : IFoundCallback {
            override fun found(list: MutableList<ISObject>?) {
                // Several rows may hold the same code, so the first one not yet used is taken. A
                // null list, or a list where every row is used, counts as invalid.
                val obj = list?.firstOrNull { !it.getBoolean("used") } ?: return done(R.string.redeem_invalid)
                obj.put("used", true)
                obj.put("device", activity.packageName)
                obj.save(object : ISucceedCallback {
                    override fun onSucceed(key: String?) {
                        BerrisPreference(activity).setRedeemSucceed(c)
                        done(R.string.redeem_succeed)
                    }

                    override fun onFail(msg: String?) = done(R.string.failed)
                })
            }

            override fun onFailed(msg: String?) = done(R.string.failed)
        })
    }

    private fun done(msg: Int) {
        if (ended) return
        dialog?.dismiss()
        Analystics.report(activity, "redeem", activity.resources.getResourceEntryName(msg))
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
    }

    /** the host is gone: no more answers */
    fun end() {
        ended = true
        dialog?.dismiss()
    }
}
