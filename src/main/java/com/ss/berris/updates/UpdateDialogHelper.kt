/*
 * Builds an AlertDialog.Builder whose custom view, an inflated logo layout, already shows the
 * given title and message, leaving buttons and showing to the caller.
 */
package com.ss.berris.updates

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.ss.berries.R

class UpdateDialogHelper {

    companion object {

        fun getDialogBuilder(context: Context, title: String, content: String): AlertDialog.Builder {

            val v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_with_logo, null)
            v.findViewById<TextView>(R.id.general_dialog_title).apply {
                text = title
            }
            v.findViewById<TextView>(R.id.general_dialog_msg).apply {
                text = content
            }
            // Wrapping the context applies the light AppCompat dialog theme to the dialog,
            // whatever theme the caller's context has.
            return AlertDialog.Builder(ContextThemeWrapper(context, com.ss.views.R.style.Theme_AppCompat_Light_Dialog))
                    .setView(v)
        }
    }
}
