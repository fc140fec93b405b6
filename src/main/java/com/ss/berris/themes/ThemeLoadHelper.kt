package com.ss.berris.themes

import android.content.Context
import com.ss.berris.analystics.Analystics
import indi.shinado.piping.config.InternalConfigs

/** Reports a load of the themes from the server, with how many loads this install made. */
object ThemeLoadHelper {
    fun report(context: Context, from: String) {
        val n = InternalConfigs(context).updateDisplayedTime("theme_load", 0)
        Analystics.report(context, "theme_load", from, if (n > 10) "10+" else n.toString())
    }
}
