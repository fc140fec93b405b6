/*
 * Handles a tap on a push without showing a screen of its own. It reads the payload, reports the
 * click, opens either the link or the app's launch activity, and finishes.
 */
package fcm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.berris.analystics.Analystics
import com.ss.berris.helper.WebsiteUtil

/** Opened from a push: a plain message with a link opens the link; others start the home with the push's action as its flag. */
class FirebaseMessageHandleActivity : Activity() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
         * activity.
         */
        fun getIntent(context: Context, payload: FcmPayload, themeId: Int = 0): Intent =
            Intent(context, FirebaseMessageHandleActivity::class.java).putExtra("payload", payload).putExtra("themeId", themeId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val payload = intent.getSerializableExtra("payload") as FcmPayload?
        if (payload != null) {
            Analystics.report(this, "Push2", payload.id ?: "", "click")
            // A plain message with no link falls through to the launch path, carrying flag 0 or 1.
            if (payload.action <= 1 && !payload.link.isNullOrEmpty()) WebsiteUtil.start(this, payload.link)
            else packageManager.getLaunchIntentForPackage(packageName)?.let {
                startActivity(it.putExtra("flag", payload.action).putExtra("themeId", intent.getIntExtra("themeId", 0))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
            }
        }
        // Finishes on every path, including when the payload is missing.
        finish()
    }
}
