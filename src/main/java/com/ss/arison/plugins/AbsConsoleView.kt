/*
 * Builds the frame view around a plugin from layout_plugin_console and exposes its parts: a bar
 * with the title and config button, a content group for the plugin's own views, and an optional
 * lock overlay. setup must run first because the views are lateinit; it takes the title and the
 * button action from the ITerminal. The other methods only change visibility, fonts and colours,
 * or fade the frame in.
 */
package com.ss.arison.plugins

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.arison.R

/** The frame around a plugin: a title bar with the config button, the content and the locked overlay. */
abstract class AbsConsoleView(private val hasBar: Boolean) {
    lateinit var view: View
    lateinit var button: TextView
    /**
     * Nullable because the lookup may find no overlay, and lock, unlock and setTypeface then skip
     * it.
     */
    var lockArea: View? = null
    private lateinit var bar: View
    private lateinit var titleTv: TextView
    private lateinit var content: ViewGroup

    fun setup(terminal: ITerminal, parent: ViewGroup?) {
        view = LayoutInflater.from(terminal.context).inflate(R.layout.layout_plugin_console, parent, false)
        bar = view.findViewById(R.id.bar)
        titleTv = view.findViewById(R.id.title)
        button = view.findViewById(R.id.button)
        content = view.findViewById(R.id.content)
        lockArea = view.findViewById(R.id.lock_area)
        titleTv.text = terminal.getTerminalTitle()
        button.setOnClickListener { terminal.onConfigButtonClick() }
        // Without a bar, the title and button stay inflated but hidden, so the setters still work.
        bar.visibility = if (hasBar) View.VISIBLE else View.GONE
    }

    fun getContentView(): ViewGroup = content

    fun setTitle(title: CharSequence) {
        titleTv.text = title
    }

    fun addView(v: View) = content.addView(v)

    fun lock() {
        lockArea?.visibility = View.VISIBLE
    }

    fun unlock() {
        lockArea?.visibility = View.GONE
    }

    fun setTypeface(typeface: Typeface) {
        titleTv.typeface = typeface
        button.typeface = typeface
        lockArea?.findViewById<TextView>(R.id.text_area)?.typeface = typeface
    }

    fun start(then: () -> Unit) {
        view.alpha = 0f
        // then runs only once the 300 ms fade has finished, not when it starts.
        view.animate().alpha(1f).setDuration(300).withEndAction(then).start()
    }

    fun applyColor(bar: Int, background: Int) {
        this.bar.setBackgroundColor(bar)
        content.setBackgroundColor(background)
    }

    fun applyColor(themeColor: Int) {
        titleTv.setTextColor(themeColor)
        button.setTextColor(themeColor)
    }
}
