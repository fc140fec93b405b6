/*
 * Supplies a minimal console view that inflates a card layout and can recolor its bar and
 * background. Starting finishes at once, and theme color, typeface and text size calls change
 * nothing.
 */
package com.ss.arison.a3is

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import com.ss.arison.R

class DockViewTerminal : IConsoleView {

    private lateinit var view: CardView

    override fun onCreateView(context: Context, parent: ViewGroup?, hasHomeTab: Boolean): View {
        // The lateinit view is set here, so this must run before applyColor; calling applyColor
        // earlier throws UninitializedPropertyAccessException.
        view = LayoutInflater.from(context).inflate(R.layout.layout_dock_terminal, parent, false) as CardView
        return view
    }

    override fun start(then: () -> Unit) {
        // Calls the callback synchronously, with no animation or delay.
        then.invoke()
    }

    override fun applyThemeColor(color: Int) {
    }

    override fun applyColor(bar: Int, background: Int) {
        view.findViewById<View>(R.id.bar).setBackgroundColor(bar)
        view.setCardBackgroundColor(background)
    }

    override fun setupTypeface(typeface: Typeface) {

    }

    override fun setTextSize(size: Int) {

    }
}
