/*
 * Every logger funnels into log. It reports the event Ad with the type as the key and a fixed step
 * name as the value.
 */
package com.ss.berris.analystics

import android.content.Context

// Reports the life of an ad (load, fill, show, click) of an AdType
class AdAnalystics(private val context: Context) {
    fun log(type: Int, msg: String) = Analystics.report(context, "Ad", "$type", msg)
    fun logLoad(type: Int) = log(type, "load")
    fun logSucceed(type: Int) = log(type, "loaded")
    /**
     * The message is appended to the value, so each distinct message becomes its own value; for
     * example, "timeout" gives "error_timeout".
     */
    fun logError(type: Int, msg: String) = log(type, "error_$msg")
    fun logNotAvailable(type: Int) = log(type, "notAvailable")
    fun logPaused(type: Int) = log(type, "paused")
    fun logDisplayOnResume(type: Int) = log(type, "displayOnResume")
    fun logCallShowMethod(type: Int) = log(type, "callShow")
    fun logDisplay(type: Int) = log(type, "display")
    fun logClick(type: Int) = log(type, "click")
    fun logRestoreForceShow(type: Int) = log(type, "forceShow")
}
