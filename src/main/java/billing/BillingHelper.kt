/*
 * Declares a class whose constructor takes a Context but keeps no reference to it.
 */
package billing

import android.content.Context
import android.content.Intent

class BillingHelper(context: Context) {
    /**
     * Returns at once without reading the Intent.
     */
    fun handle(it: Intent) {
    }

}
