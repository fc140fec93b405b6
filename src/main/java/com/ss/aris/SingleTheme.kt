/*
 * Holds one theme's settings as read-only properties, each with a default, so callers can override
 * only the fields they pass by name.
 */
package com.ss.aris

import android.graphics.Color

/**
 * All five color defaults parse the same hex string, and the escaped \$ keeps a literal $v in
 * initText instead of interpolating it.
 */
class SingleTheme(val wallpaper: String = "-15790321",
                  val initText: String = "Aris Console version \$v",
                  val colorBase: Int = Color.parseColor("#00ff19"),
                  val colorTheme: Int = Color.parseColor("#00ff19"),
                  val colorApp: Int = Color.parseColor("#00ff19"),
                  val colorContact: Int = Color.parseColor("#00ff19"),
                  val colorPipe: Int = Color.parseColor("#00ff19"),
                  val typeface: String = "ubuntu.ttf",
                  val items: String = "",
                  val extras:String = ""
                  )
