package com.ss.berris.home

import android.view.ContextThemeWrapper

/** The host's context styled with [themeRes], for dialogs built over the launcher. */
class BerrisContextThemeWrapper(home: BaseHome?, themeRes: Int) : ContextThemeWrapper(home, themeRes)
