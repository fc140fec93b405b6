/*
 * Offers premium either free, by earning points, or paid, and logs each step as an analytics event
 * tagged with the caller's from value. Showing the dialog first reports "show" and opens a
 * separate confetti dialog. After 100 ms it fires a one-shot confetti burst. Only when that
 * animation ends does it dismiss the confetti dialog and show this one. The free button leaves for
 * GoPremiumFreeActivity, while the paid button opens PremiumDialog.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import billing.BillingConstants
import billing.PremiumDialog

import com.github.jinatonic.confetti.CommonConfetti
import com.github.jinatonic.confetti.ConfettiManager
import com.github.jinatonic.confetti.confetto.Confetto
import com.ss.arison.views.HtmlHelper
import com.ss.berris.analystics.Analystics
import com.ss.views.R

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.DisplayUtil

class GoPremiumFreeDialog(context: Context, val from: String) : Dialog(context, R.style.MGDialog) {

    init {
        setContentView(com.ss.berries.R.layout.dialog_go_premium_free_ep)
        findViewById<View>(com.ss.berries.R.id.go_premium_title).visibility = View.GONE
        findViewById<View>(com.ss.berries.R.id.privilege_1).visibility = View.GONE
        findViewById<TextView>(com.ss.berries.R.id.premium_dialog_subtitle_tv).text = HtmlHelper.fromHtml(context.getString(com.ss.berries.R.string.go_premium_4_free_earn_points))
        findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_go_premium).setOnClickListener {
            // Before leaving, this sets the "free_premium" displayed time in InternalConfigs to 0
            // and records the click.
            InternalConfigs(context).updateDisplayedTime("free_premium", 0)
            report("click")
            dismiss()
            GoPremiumFreeActivity.start(context, from)
        }

        val mBtnGoPremiumPay = findViewById<TextView>(com.ss.berries.R.id.btn_go_premium_pay)
        mBtnGoPremiumPay.text = context.getString(com.ss.berries.R.string.go_premium_for, BillingConstants.PRICE_VIP_ORIGINAL)

        mBtnGoPremiumPay.setOnClickListener {
            // PremiumDialog needs an Activity, so with any other Context the paid button does
            // nothing.
            if (context is Activity)
                PremiumDialog.show(context, "free") {
                    // This dialog closes only through PremiumDialog's callback, not on the tap
                    // itself.
                    dismiss()
                }
        }
    }

    override fun show() {
        report("show")
        // The confetti plays in its own dialog, so the offer stays hidden until the animation
        // finishes.
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(com.ss.berries.R.layout.dialog_confetti)
        dialog.show()

        // the dialog itself is shown once the confetti animation ends
        Handler().postDelayed({
            val root = dialog.findViewById<ViewGroup>(com.ss.berries.R.id.rootView)
            // The burst is centred horizontally at half the root's width and placed 200 dp from
            // the top. The width is read after the delay because a view that has not been laid out
            // reports 0.
            CommonConfetti.explosion(root, root.width / 2, DisplayUtil.dip2px(context, 200f).toInt(), intArrayOf(
                    Color.parseColor("#e70005"),
                    Color.parseColor("#48007b"),
                    Color.parseColor("#f5989b"),
                    Color.parseColor("#008637"),
                    Color.parseColor("#009ec4"),
                    Color.parseColor("#8ecddd"),
                    Color.parseColor("#98ceae"),
                    Color.parseColor("#ab8ebf"))).oneShot().setConfettiAnimationListener(object : ConfettiManager.ConfettiAnimationListener {
                override fun onConfettoEnter(confetto: Confetto) {
                }

                override fun onConfettoExit(confetto: Confetto) {
                }

                override fun onAnimationStart(confettiManager: ConfettiManager) {
                }

                override fun onAnimationEnd(confettiManager: ConfettiManager) {
                    dialog.dismiss()
                    // The qualified super call runs Dialog.show directly. Calling show() here
                    // would re-enter this override and start another confetti round.
                    super@GoPremiumFreeDialog.show()
                }
            })

        }, 100)

    }

    /**
     * The label joins from and msg with an underscore, so from "menu" plus "click" is reported as
     * "menu_click".
     */
    private fun report(msg: String) {
        Analystics.report(context, "P4FreeEPv2", from + "_" + msg)
    }
}
