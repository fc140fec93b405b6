package com.ss.arison

/** A launcher with an app drawer that can be opened. */
interface IAppDrawer {
    fun openDrawer()
}
