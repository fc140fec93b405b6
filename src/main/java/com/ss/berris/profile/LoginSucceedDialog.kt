/*
 * Builds a login-success dialog that fills its layout with the user's name, avatar, points and
 * level, plus a caller-supplied title, body and button label. All wiring happens in the init
 * block, after the content view is set, so every lookup finds a view. A tap on the button only
 * calls onClick.
 */
package com.ss.berris.profile

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.ss.common.WrapImageLoader
import com.ss.views.R

import indi.shinado.piping.account.UserInfo

class LoginSucceedDialog(context: Context, user: UserInfo, title: String, content: String, button: String, onClick: () -> Unit) : Dialog(context, R.style.MGDialog) {

    init {
        setContentView(com.ss.berries.R.layout.dialog_login_succeed)
        findViewById<TextView>(com.ss.berries.R.id.user_name).text = user.nickName
        WrapImageLoader.getInstance().displayImage(user.profilePic, findViewById<ImageView>(com.ss.berries.R.id.user_profile))
        findViewById<TextView>(com.ss.berries.R.id.user_points).text = "${user.points}"
        // The level text comes from the level_x_agent format string with the value of
        // user.getLevel(context) filled in.
        findViewById<TextView>(com.ss.berries.R.id.user_level).text = "${context.getString(com.ss.berries.R.string.level_x_agent, user.getLevel(context))}"


        findViewById<TextView>(com.ss.berries.R.id.login_succeed_title).text = title
        findViewById<TextView>(com.ss.berries.R.id.login_succeed_content).text = content
        findViewById<TextView>(com.ss.berries.R.id.login_succeed_more).text = button

        // The dialog does not dismiss itself here, so the callback decides whether the dialog
        // stays open.
        findViewById<TextView>(com.ss.berries.R.id.login_succeed_more).setOnClickListener {
            onClick()
        }
    }
}
