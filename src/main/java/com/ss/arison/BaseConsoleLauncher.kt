package com.ss.arison

import indi.shinado.piping.console.base.IDisplayView

/**
 * A terminal launcher whose display can be handed over to a console widget (ConsoleDisplayWidget):
 * the console's output then goes to the widget's view.
 */
abstract class BaseConsoleLauncher : BaseTerminalLauncher() {

    /** whether a banner (campaign, new themes) may be shown over the console now */
    open val isReadyToDisplayBanner: Boolean
        get() = false

    fun setDisplayView(view: IDisplayView) {
        displayView = view
        view.setTypeface(getTypeface())
        view.setTextColor(getTextColor())
        view.setTextSize(configurations.getTextSize(defaultTextSize).toInt())
    }
}
