/*
 * Adds a row of header text views to a console view whose layout a subclass builds in createView.
 * onCreateView binds the header views only when hasHomeTab is true. Before that call, or without a
 * home tab, the typeface, size and color methods change nothing, and start still runs its
 * callback.
 */
package com.ss.arison.console

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.arison.R
import com.ss.arison.a3is.ITerminalConsoleView

abstract class AbsHeadersTerminalView : ITerminalConsoleView {

    /**
     * Stays null without a home tab, so both loops below count zero children.
     */
    private var headersLayout: ViewGroup? = null
    private var hitsTv: TextView? = null
    private var launchTv: TextView? = null
    private var coinsTv: TextView? = null
    private var rankTv: TextView? = null

    override fun start(then: () -> Unit) {
        headersLayout?.alpha = 1f
        then.invoke()
    }

    override fun onCreateView(context: Context, parent: ViewGroup?, hasHomeTab: Boolean): View {
        val view = createView(context, parent, hasHomeTab)
        if(hasHomeTab){
            headersLayout = view.findViewById(R.id.display_headers_layout)

            hitsTv = view.findViewById(R.id.header_hits_tv)
            launchTv = view.findViewById(R.id.header_launch_tv)
            coinsTv = view.findViewById(R.id.header_coin_tv)
            rankTv = view.findViewById(R.id.header_rank_tv)
        }
        return view
    }

    override fun setupTypeface(typeface: Typeface) {
        val count =  headersLayout?.childCount ?: 0
        // Every child of the headers layout must be a TextView, or the cast throws.
        for(i in 0 until count){
            (headersLayout?.getChildAt(i) as TextView).typeface = typeface
        }
    }

    override fun setTextSize(textSize: Int) {
        val count =  headersLayout?.childCount ?: 0
        // The Int is applied through TextView's float setter, which uses scaled pixels, so 10
        // becomes 10sp.
        for(i in 0 until count){
            (headersLayout?.getChildAt(i) as TextView).textSize = textSize.toFloat()
        }
    }

    /**
     * Colors only the four bound header views, not any other children of the headers layout.
     */
    override fun applyThemeColor(color: Int) {
        hitsTv?.setTextColor(color)
        launchTv?.setTextColor(color)
        coinsTv?.setTextColor(color)
        rankTv?.setTextColor(color)
    }

    abstract fun createView(context: Context, parent: ViewGroup?, hasHomeTab: Boolean): View
}
