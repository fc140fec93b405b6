package com.ss.common.base

// A hosted fragment that brings its own options menu resource
interface IMenu {
    val menu: Int
}
