package com.ss.berris.configs

import android.content.Context
import com.ss.berris.analystics.Analystics

/** Reports ad events of new users (installed up to 7 days ago), by day since install. */
object NewAdReporter {
    @JvmStatic
    fun report(context: Context, event: String) {
        val installed = try {
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: Exception) {
            return
        }
        val day = (System.currentTimeMillis() - installed) / 86400000
        if (day < 7) Analystics.report(context, "new_ad", event, "d$day")
    }
}
