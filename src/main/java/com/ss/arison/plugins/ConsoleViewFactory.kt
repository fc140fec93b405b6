package com.ss.arison.plugins

/** The plugin frame for a console style (2 = none: no title bar). */
object ConsoleViewFactory {
    fun getPluginView(consoleStyle: Int): AbsConsoleView = object : AbsConsoleView(consoleStyle != 2) {}
}
