package com.ss.berris.home

import com.ss.arison.widgets.ConsoleWidget

/** After going premium for a widget: applies it when premium was had. */
class SelectConsoleWidgetV1DialogInitPluginsRecyclerViewOnSimpleItemClickClosure1x3(
    private val closure: SelectConsoleWidgetV1DialogInitPluginsRecyclerViewClosure,
    private val p: ConsoleWidget, private val owner: SelectConsoleWidgetV1Dialog
) : (Boolean) -> Unit {
    override fun invoke(pass: Boolean) {
        owner.report("premium", "${p.id}_$pass")
        if (pass) closure.apply(p)
    }
}
