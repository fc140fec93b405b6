package com.ss.arison.plugins

import android.content.Context
import com.ss.aris.open.console.Console

/** What a plugin frame (AbsConsoleView) asks of the plugin it shows. */
interface ITerminal {
    val context: Context
    val console: Console
    fun getTerminalTitle(): String
    fun onConfigButtonClick()
    fun onTerminalStart()
}
