package com.ss.arison.widgets

import android.graphics.Typeface
import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.plugins.AbsConsoleView

/** A device status widget (AbsArisWidget) shown in a banner frame. */
abstract class AbsBannerWidget : AbsArisWidget() {
    var consoleView: AbsConsoleView? = null

    open fun setTypeface(typeface: Typeface) {}
}
