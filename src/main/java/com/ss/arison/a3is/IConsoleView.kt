package com.ss.arison.a3is

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

/** The frame the console is shown in (created once, then started and styled). */
interface IConsoleView {
    fun onCreateView(context: Context, parent: ViewGroup?, hasHomeTab: Boolean): View
    fun start(then: () -> Unit)
    fun applyThemeColor(color: Int)
    fun applyColor(bar: Int, background: Int) {}
    fun setupTypeface(typeface: Typeface)
    fun setTextSize(size: Int)
}
