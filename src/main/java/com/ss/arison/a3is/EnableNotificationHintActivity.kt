/*
 * Shows a full-screen hint about notification access that closes when its root view is tapped; the
 * companion start method launches it from any context.
 */
package com.ss.arison.a3is

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ss.arison.R

class EnableNotificationHintActivity: Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enable_notification_hint)

        findViewById<View>(R.id.root).setOnClickListener {
            finish()
        }
    }

    companion object{
        fun start(context: Context){
            // The activity is started from the application context, which has no activity task, so
            // FLAG_ACTIVITY_NEW_TASK is needed.
            context.applicationContext.startActivity(Intent(context, EnableNotificationHintActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
