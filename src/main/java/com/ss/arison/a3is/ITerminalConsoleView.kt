package com.ss.arison.a3is

/** A console frame of the terminal launcher (may show the home headers: hits, launches, coins, rank). */
interface ITerminalConsoleView : IConsoleView
