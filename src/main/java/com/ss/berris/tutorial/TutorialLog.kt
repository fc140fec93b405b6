package com.ss.berris.tutorial

import android.content.Context
import com.ss.berris.analystics.Analystics

/** Analytics of the look tutorial and its steps. */
object TutorialLog {
    const val TAG = "tutorial"

    @JvmStatic
    fun log(context: Context, msg: String) = Analystics.report(context, TAG, msg)
}
