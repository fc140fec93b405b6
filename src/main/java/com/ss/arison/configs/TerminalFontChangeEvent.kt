package com.ss.arison.configs

// value: the typeface asset file name
class TerminalFontChangeEvent(val value: String)
