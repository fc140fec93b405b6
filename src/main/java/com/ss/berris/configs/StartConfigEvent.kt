package com.ss.berris.configs

// config: position of the chosen entry in the home config list
class StartConfigEvent(val config: Int)
