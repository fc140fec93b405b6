/*
 * Base activity whose log helper tags each message with the concrete subclass's simple name.
 */
package com.ss.common.base

import androidx.appcompat.app.AppCompatActivity

import com.ss.common.Logger

open class BaseActivity : AppCompatActivity() {

    open fun log(msg: String) {
        Logger.d(javaClass.simpleName, msg)
    }
}
