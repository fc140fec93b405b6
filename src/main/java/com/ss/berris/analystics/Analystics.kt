/*
 * The backends are built once, by reflection, on first use, and each report call fans out to all
 * of them. The overload that takes a value drops the event when the context is null.
 */
package com.ss.berris.analystics

import android.content.Context

// Reports app events to every analytics backend of this build
object Analystics {
    // configs.FireAnalystics (Firebase) is the flavour's backend
    private val backends: List<IAnalystics> by lazy {
        listOf("configs.FireAnalystics").mapNotNull {
            // A class that is absent, cannot be built or is not an IAnalystics is skipped. If none
            // is found the list is empty and every report does nothing.
            try { Class.forName(it).newInstance() as IAnalystics } catch (e: Exception) { null }
        }
    }

    @JvmStatic
    fun report(context: Context, event: String) = backends.forEach { it.report(context, event) }

    @JvmStatic
    fun report(context: Context?, event: String, value: String) { if (context != null) backends.forEach { it.report(context, event, value) } }

    @JvmStatic
    fun report(context: Context, event: String, key: String, value: String) = backends.forEach { it.report(context, event, key, value) }

    @JvmStatic
    fun onPause(context: Context?) = backends.forEach { it.onPause(context) }

    @JvmStatic
    fun onResume(context: Context?) = backends.forEach { it.onResume(context) }
}
