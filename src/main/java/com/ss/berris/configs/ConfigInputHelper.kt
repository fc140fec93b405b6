/*
 * Shows a dialog for editing one text value. It fills in the title, adds one hint row per hint
 * resource, and presets the input field with the current text. When the done button is pressed, it
 * passes the edited text to the callback.
 */
package com.ss.berris.configs

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.berries.R

class ConfigInputHelper(val context: Context) {

    /**
     * Uses multi-line plain text input by default.
     */
    fun input(data: String, title: Int, hints: Array<Int>, then: (String) -> Unit) {
        input(data, title, hints, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, then)
    }

    fun input(data: String, title: Int, hints: Array<Int>, inputType: Int, then: (String) -> Unit) {
        val dialog = Dialog(context, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_config_text_input)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        val hintPanel = dialog.findViewById<LinearLayout>(R.id.config_input_hints_layout)

        val titleView = dialog.findViewById<TextView>(R.id.config_input_title)
        titleView.setText(title)

        // Each hint resource inflates its own TextView, which is then added to the panel. An empty
        // array leaves the panel without rows.
        hints.forEach { hint ->
            val hintLayout = LayoutInflater.from(context).inflate(R.layout.layout_config_hint, hintPanel, false) as TextView
            hintLayout.setText(hint)
            hintPanel.addView(hintLayout)
        }

        val inputView = dialog.findViewById<EditText>(R.id.config_input_input)
        inputView.inputType = inputType
        inputView.setText(data)

        // Only the done button delivers the text. Closing the dialog by touching outside it never
        // calls the callback. The callback runs before the dialog is dismissed.
        dialog.findViewById<View>(R.id.config_input_btn_done).setOnClickListener {
            then.invoke(inputView.text.toString())
            dialog.dismiss()
        }
    }
}
