/*
 * Carries a console style number, which TerminalLauncher.onConsoleStyleChanged applies by
 * rebuilding its plugins.
 */
package com.ss.arison.configs

class ConsoleStyleChangeEvent(val style: Int)
