/*
 * Immutable value holder carrying a single integer id as an event payload.
 */
package com.ss.arison.configs

class ConsoleWidgetIdChangedEvent(val id: Int)
