/*
 * Shows one of two hints about setting the home screen, chosen by the firstTime extra, and
 * finishes when the root view is tapped.
 */
package com.ss.arison.a3is

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ss.arison.R

class SetHomeHintActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to false, which selects activity_set_home_hint rather than the
        // first-time layout.
        val firstTime = intent.getBooleanExtra("firstTime", false)
        if(firstTime) setContentView(R.layout.activity_set_home_hint2) else setContentView(R.layout.activity_set_home_hint)

        findViewById<View>(R.id.root).setOnClickListener {
            finish()
        }
    }

    companion object{
        fun start(context: Context, firstTime: Boolean){
            // NEW_TASK is needed because the application context has no activity task, and the
            // "firstTime" key must match the one read in onCreate.
            context.applicationContext.startActivity(Intent(context, SetHomeHintActivity::class.java)
                    .putExtra("firstTime", firstTime).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
