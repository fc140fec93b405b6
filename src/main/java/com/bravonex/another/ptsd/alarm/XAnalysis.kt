package com.bravonex.another.ptsd.alarm

import android.content.Context
import com.ss.berris.analystics.Analystics

/** Reports the steps of the daily free theme push ("XAlarm"). */
object XAnalysis {
    fun report(context: Context, msg: String) = Analystics.report(context, "XAlarm", msg)
}
