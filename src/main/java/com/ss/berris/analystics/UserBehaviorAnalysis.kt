package com.ss.berris.analystics

import android.content.Context

// Counts the days the user opens the launcher and reports each new active day
class UserBehaviorAnalysis(context: Context) {
    init {
        val sp = context.getSharedPreferences("user_behavior", Context.MODE_PRIVATE)
        val today = System.currentTimeMillis() / 86400000L
        if (sp.getLong("lastDay", -1L) != today) {
            val days = sp.getInt("activeDays", 0) + 1
            sp.edit().putLong("lastDay", today).putInt("activeDays", days).apply()
            Analystics.report(context, "UB", "activeDay", "$days")
        }
    }
}
