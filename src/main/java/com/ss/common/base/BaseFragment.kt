/*
 * Base fragment that records when its view is destroyed, returns a non-null context, lets
 * subclasses handle back presses and logs under the subclass name.
 */
package com.ss.common.base

import android.content.Context

import androidx.fragment.app.Fragment

import com.ss.common.Logger

abstract class BaseFragment : Fragment() {

    protected var destroyed = false

    override fun onDestroyView() {
        super.onDestroyView()
        destroyed = true
    }

    override fun getContext(): Context {
        return super.getContext()!!
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    fun log(msg: String) {
        Logger.d(javaClass.simpleName, msg)
    }
}
