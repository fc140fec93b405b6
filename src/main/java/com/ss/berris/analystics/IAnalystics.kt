/*
 * The methods match Analystics' calls one for one, except the map overload, which carries several
 * values under one event.
 */
package com.ss.berris.analystics

import android.content.Context

// An analytics backend that Analystics reports to
interface IAnalystics {
    fun report(context: Context, event: String)
    fun report(context: Context, event: String, map: Map<String, String?>)
    fun report(context: Context, event: String, value: String)
    fun report(context: Context, event: String, key: String, value: String)
    fun onPause(context: Context?)
    fun onResume(context: Context?)
}
