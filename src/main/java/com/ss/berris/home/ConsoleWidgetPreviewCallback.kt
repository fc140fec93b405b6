package com.ss.berris.home

import com.ss.arison.configs.ConsoleWidgetIdChangedEvent
import com.ss.arison.widgets.ConsoleWidget
import org.greenrobot.eventbus.EventBus

/** After a widget's preview offered premium: keeps it when premium was had, else shows the previous widget again. */
class ConsoleWidgetPreviewCallback(
    private val listener: ConsoleWidgetClickListener,
    private val p: ConsoleWidget, private val owner: SelectConsoleWidgetV1Dialog, private val prev: Int
) : (Boolean) -> Unit {
    override fun invoke(pass: Boolean) {
        owner.report("preview_premium", "${p.id}_$pass")
        if (pass) listener.apply(p) else EventBus.getDefault().post(ConsoleWidgetIdChangedEvent(prev))
    }
}
