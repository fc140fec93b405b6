package com.ss.berris.configs

/** An entry of the config menu: its icon, label and the unlock key it needs ("" when free). */
class HomeConfig(val icon: Int, val label: Int, val config: String = "")
