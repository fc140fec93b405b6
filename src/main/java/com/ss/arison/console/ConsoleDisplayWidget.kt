/*
 * Shows console output inside a widget layout. getView inflates the layout once and caches it.
 * enter then connects a ZView to that layout and the console, copies the console's typeface and
 * text color, and registers it with the launcher. The caller's callback runs once the console's
 * init text has been displayed.
 */
package com.ss.arison.console

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.BaseConsoleLauncher
import com.ss.arison.R
import com.ss.arison.display.ZView
import com.ss.common.Logger
import indi.shinado.piping.pipes.core.AbsPipeManager

class ConsoleDisplayWidget: ArisWidget() {

    private var view: View? = null
    private val displayView = ZView()

    override fun getView(parent: ViewGroup?, pri: PRI?): View {
        // Later calls return the cached view and ignore any new parent.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.widget_console_display, parent, false)
        }
        return view!!
    }

    override fun setTextColor(color: Int) {
        //do nothing
    }

    override fun enter(then: () -> Unit, animation: Boolean) {
        // getView must run first, or view is null and the !! throws. The casts here and below
        // require the console to be both a DeviceConsole and a BaseConsoleLauncher.
        displayView.connect(context, console, console.pipeManager as AbsPipeManager, view!!)
        displayView.setTypeface((console as DeviceConsole).typeface)
        displayView.setTextColor((console as DeviceConsole).textColor)
        displayView.setTextSize(9)
        (console as BaseConsoleLauncher).setDisplayView(displayView)

        Logger.d("ConsoleDisplayWidget", "start: displayInitText")
        (console as DeviceConsole).displayInitText { then.invoke() }
    }

}
