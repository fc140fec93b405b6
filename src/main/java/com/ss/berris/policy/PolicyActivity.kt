/*
 * Builds its screen in code: a scroll view holding one text view with a policy string, chosen by
 * the "type" extra that start() puts on the intent.
 */
package com.ss.berris.policy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.ss.berries.R
import com.ss.common.base.BaseActivity

/** Shows a policy: 1 the terms of use, 2 the privacy policy. */
class PolicyActivity : BaseActivity() {

    companion object {
        fun start(context: Context, type: Int) = context.startActivity(Intent(context, PolicyActivity::class.java).putExtra("type", type))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp in pixels for the padding; at density 2.0 this gives 32.
        val pad = (16 * resources.displayMetrics.density).toInt()
        setContentView(ScrollView(this).apply {
            addView(TextView(this@PolicyActivity).apply {
                setPadding(pad, pad, pad, pad)
                setTextColor(0xFF00FF19.toInt())
                // Any type except 1, including a missing extra (default 2), shows the privacy
                // policy.
                setText(if (intent.getIntExtra("type", 2) == 1) R.string.policy_terms else R.string.policy_privacy)
            })
        })
    }
}
