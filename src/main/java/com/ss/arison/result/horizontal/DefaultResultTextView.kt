/*
 * Wraps a TerminalResultTextView inflated from item_result_default. Typeface and text size go
 * straight to it, and display shows the result's display name and passes colour, in/out flag and
 * type to the view's setup.
 */
package com.ss.arison.result.horizontal

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.results.IResultTextView
import com.ss.arison.R

/** A result as a terminal tag: a box, or an arrow when it is chained (input/output). */
class DefaultResultTextView(context: Context, parent: ViewGroup) : IResultTextView(context, parent) {
    private val textView = LayoutInflater.from(context).inflate(R.layout.item_result_default, parent, false) as TerminalResultTextView

    override fun setTypeface(typeface: Typeface?) {
        textView.typeface = typeface
    }

    override fun setTextSize(size: Int) {
        // The float textSize setter reads the value as sp.
        textView.textSize = size.toFloat()
    }

    override fun display(result: Pipe, color: Int, inOrOut: Boolean, type: Type) {
        textView.text = result.displayName
        textView.setup(color, inOrOut, type)
    }

    /**
     * Returns the same view whatever root or category is passed.
     */
    override fun getView(root: ViewGroup?, category: String?): View = textView
}
