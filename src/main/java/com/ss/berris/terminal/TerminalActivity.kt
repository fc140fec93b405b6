/*
 * Hosts a fragment in a terminal-style activity and reports pause and resume to Analystics. The
 * start helpers launch it through BaseTerminalActivity.start, and getFragmentName then turns a
 * numeric fragment name into one of three built-in fragment classes.
 */
package com.ss.berris.terminal

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ss.berris.analystics.Analystics
import com.ss.berris.configs.ConfigurationFragment
import com.ss.berris.configs.instant.InstantRunConfigFragment
import com.ss.berris.themes.ThemeStore2Fragment
import com.ss.common.base.BaseTerminalActivity

open class TerminalActivity : BaseTerminalActivity() {

    companion object {
        /**
         * Passes no bundle and leaves the activity class to BaseTerminalActivity.start.
         */
        fun start(context: Context, cls: Class<out Fragment>, theme: Int) {
            BaseTerminalActivity.start(context, cls, null, theme)
        }

        fun start(context: Context, cls: Class<out Fragment>, bundle: Bundle, theme: Int) {
            // TerminalActivity is named as the class to launch, so subclasses calling this helper
            // still open TerminalActivity.
            start(context, TerminalActivity::class.java, cls, bundle, theme)
        }
    }

    override fun onPause() {
        super.onPause()
        Analystics.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        Analystics.onResume(this)
    }

    override fun getFragmentName(intent: Intent?): String {
        var fragmentName = super.getFragmentName(intent)
        try {
            // For example "2" becomes ThemeStore2Fragment's class name, while an unlisted code
            // such as "7" yields an empty string.
            val code = Integer.parseInt(fragmentName)

            // numeric codes map to built-in fragments, a non-numeric name is kept as is
            fragmentName = when(code){
                1 -> ConfigurationFragment::class.java.name
                2 -> ThemeStore2Fragment::class.java.name
                3 -> InstantRunConfigFragment::class.java.name
                else -> ""
            }
        } catch (e: java.lang.Exception) {
        }

        return fragmentName
    }

}
