package com.ss.berris.home

import android.app.Dialog
import android.content.DialogInterface

class SilentDismissCallback(private val dialog: Dialog) : (Boolean) -> Unit {
    override fun invoke(pass: Boolean) {
        // replace the dismiss listener with a no-op before dismissing
        dialog.setOnDismissListener(this@SilentDismissCallback::onDismiss)
        dialog.dismiss()
    }

    private fun onDismiss(di: DialogInterface) {

    }
}
