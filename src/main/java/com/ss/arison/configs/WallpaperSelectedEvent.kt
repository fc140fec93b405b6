package com.ss.arison.configs

// value: a colour as a decimal int string, or an image path
class WallpaperSelectedEvent(val value: String)
