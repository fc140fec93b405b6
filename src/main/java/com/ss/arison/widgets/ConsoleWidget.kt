package com.ss.arison.widgets

/** A selectable console widget: its id (InternalConfigs.consoleWidgetId) and preview drawable. */
class ConsoleWidget(val id: Int, val preview: Int)
