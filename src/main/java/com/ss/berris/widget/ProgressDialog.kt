/*
 * Shows a dialog built from the progress layout, fills in its title and content text, and returns
 * it so the caller can dismiss it.
 */
package com.ss.berris.widget

import android.app.Dialog
import android.content.Context
import android.widget.TextView

import com.ss.views.R

class ProgressDialog {

    companion object {

        fun show(context: Context, title: String, content: String): Dialog {
            val dialog = Dialog(context, R.style.MGDialog)
            dialog.setContentView(com.ss.berries.R.layout.dialog_progress)
            dialog.show()
            // The text views are looked up after show(); they are found because the content view
            // was set first.
            dialog.findViewById<TextView>(com.ss.berries.R.id.progress_title).apply {
                text = title
            }
            dialog.findViewById<TextView>(com.ss.berries.R.id.progress_content).apply {
                text = content
            }
            return dialog
        }
    }
}
