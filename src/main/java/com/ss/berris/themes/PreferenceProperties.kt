package com.ss.berris.themes

import com.ss.berris.impl.BerrisPreference

// BerrisPreference's getters, read as properties by the store
internal val BerrisPreference.isPremiumVIP: Boolean get() = isPremiumVIP()
internal val BerrisPreference.lastThemesCheckTime: Long get() = getLastThemesCheckTime()
