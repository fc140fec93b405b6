package com.ss.arison.a5is

import android.view.ViewGroup
import com.ss.aris.SingleTheme
import com.ss.arison.R
import com.ss.arison.a3is.BaseDockLauncher
import com.ss.arison.console.ConsoleDisplayWidget
import com.ss.berries.BuildConfig

/** The launcher of branch a5is (THEME2_CLASS_NAME): the dock launcher whose console is shown by a ConsoleDisplayWidget. */
class TerminalLauncher : BaseDockLauncher(), com.ss.berris.ISystemWallpaper {

    private val display = ConsoleDisplayWidget()

    override fun getLayoutId() = R.layout.launcher_terminal

    override fun getInitString() = SingleTheme().initText.replace("\$v", BuildConfig.VERSION_NAME)

    override fun provideInputResultViewParent(): ViewGroup = findViewById(R.id.touchView)

    override fun getWallpaperPreviewView(): android.view.View = findViewById(R.id.slidingUpPanel)
    override fun getLoadingWallpaperView(): android.view.View? = null

    override fun superGoodToGo() {
        super.superGoodToGo()
        val parent = findViewById<ViewGroup>(R.id.console_display)
        display.onCreate(that, this)
        parent.addView(display.getView(parent, null))
        display.enter({ displayResultsOnStart() }, false)
    }
}
