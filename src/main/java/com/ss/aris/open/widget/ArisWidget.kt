/*
 * Declares the text-color and animated-entry hooks that each widget built on BaseArisView must
 * supply.
 */
package com.ss.aris.open.widget

import com.ss.aris.open.view.BaseArisView

abstract class ArisWidget: BaseArisView() {

    abstract fun setTextColor(color: Int)
    abstract fun enter(then: () -> Unit, animation: Boolean)

}
