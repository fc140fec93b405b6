/*
 * Sends analytics events to Firebase Analytics with an empty parameter bundle; the value and
 * key-value overloads fold their arguments into the event name and pass it to the single-event
 * report.
 */
package configs

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.ss.berris.analystics.IAnalystics
import com.ss.berris.impl.Methods
import com.ss.common.Logger

class FireAnalystics : IAnalystics {
    override fun report(context: Context, event: String) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
            // In test builds the event is also written to the local log.
            if (Methods.isTestVersion()) {
                Logger.d("FireAnalysis", event)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun report(context: Context, event: String, map: Map<String, String?>) {

    }

    override fun report(context: Context, event: String, value: String) {
        // For example, event "open" with value "menu" is sent as "open_menu".
        report(context, "$event" + "_" + value)
    }

    override fun report(context: Context, event: String, key: String, value: String) {
        // Key and value are joined the same way, so "a", "b", "c" becomes "a_b_c".
        report(context, "$event" + "_" + key + "_" + value)
    }

    override fun onPause(context: Context?) {

    }

    override fun onResume(context: Context?) {

    }
}
