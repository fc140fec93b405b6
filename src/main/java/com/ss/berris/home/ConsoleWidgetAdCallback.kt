package com.ss.berris.home

import com.ss.arison.widgets.ConsoleWidget
import indi.shinado.piping.bridge.IConfigBridge

/** After an ad offered for a widget: applies it when the ad was watched. */
class ConsoleWidgetAdCallback(
    private val owner: SelectConsoleWidgetV1Dialog,
    private val listener: ConsoleWidgetClickListener, private val p: ConsoleWidget
) : (IConfigBridge.Status) -> Unit {
    override fun invoke(status: IConfigBridge.Status) {
        owner.report("ad", "${p.id}_$status")
        if (status == IConfigBridge.Status.APPLIED) listener.apply(p)
    }
}
