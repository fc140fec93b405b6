package com.ss.berris.home

import com.ss.arison.widgets.ConsoleWidget

/** After going premium for a widget: applies it when premium was had. */
class ConsoleWidgetPremiumCallback(
    private val listener: ConsoleWidgetClickListener,
    private val p: ConsoleWidget, private val owner: SelectConsoleWidgetV1Dialog
) : (Boolean) -> Unit {
    override fun invoke(pass: Boolean) {
        owner.report("premium", "${p.id}_$pass")
        if (pass) listener.apply(p)
    }
}
