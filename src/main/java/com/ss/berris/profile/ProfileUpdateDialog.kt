/*
 * Collects a nickname in a dialog, stores it on the Users row, and only after the server accepts
 * it signs the user in through UserManager and closes. The done button stays disabled from the
 * click until the save answers, so a second tap cannot start a second save. On failure the button
 * is enabled again and a toast shows the server's message, or a generic text when there is none.
 */
package com.ss.berris.profile

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory

/** Asks a new user for the agent name, saves it to the account and signs the user in ([flag] as LoginActivity got it). */
class ProfileUpdateDialog(private val activity: Activity, private val user: UserInfo, private val flag: Int, private val from: Int) :
    Dialog(activity, com.ss.views.R.style.MGDialog) {

    init {
        setContentView(R.layout.dialog_profile_update)
        val name = findViewById<EditText>(R.id.profile_name)
        name.setText(user.nickName)
        findViewById<View>(R.id.btn_done).setOnClickListener {
            val nick = name.text.toString().trim()
            // A blank or whitespace-only name does nothing, so the dialog stays open and the
            // button stays enabled.
            if (nick.isEmpty()) return@setOnClickListener
            it.isEnabled = false
            save(nick)
        }
    }

    private fun save(nick: String) {
        Analystics.report(activity, "profile_update", "$from")
        // The nickname is set on the local user before the server confirms it, and it is kept even
        // if the save fails.
        user.nickName = nick
        SaasFactory.getObject(activity, "Users").apply {
            objectId = user.id
            put("name", nick)
        }.save(object : ISucceedCallback {
            override fun onSucceed(key: String?) {
                UserManager(activity).login(user, flag)
                dismiss()
            }

            override fun onFail(msg: String?) {
                findViewById<View>(R.id.btn_done).isEnabled = true
                Toast.makeText(activity, msg ?: activity.getString(R.string.failed), Toast.LENGTH_LONG).show()
            }
        })
    }
}
