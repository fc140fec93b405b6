package com.ss.arison.widgets

import android.graphics.Typeface
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.plugins.AbsConsoleView

/** A widget shown in a banner frame (consoleView, whose title it may set), styled with the console's typeface. */
abstract class BaseBannerWidget : ArisWidget() {
    var consoleView: AbsConsoleView? = null

    open fun setTypeface(typeface: Typeface) {}
}
