/*
 * Shows a GlobeView as a console plugin: onCreateView inflates the layout and keeps its root as
 * the globe, onStart starts it, and applyColor passes the theme color to it.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import com.ss.globe.view.GlobeView

class GlobePlugin constructor(
        context: Context,
        console: Console,
        parent: ViewGroup?,
) : AbsPlugin(context, console, parent) {

    private lateinit var globeView: GlobeView

    override fun getTitle(): String {
        return "GLOBAL TRACKING SYSTEM"
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        globeView.setThemeColor(color)
    }

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_plugin_globe, parent, false)
        // The layout root must be a GlobeView or this cast throws; applyColor and onStart use the
        // field this sets.
        globeView = view as GlobeView
        return globeView
    }

    override fun onStart() {
        super.onStart()
        globeView.start()
    }
}
