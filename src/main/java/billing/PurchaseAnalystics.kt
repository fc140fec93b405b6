package billing

import android.content.Context
import com.ss.berris.analystics.Analystics

// Reports the steps of a purchase flow started from `name`
class PurchaseAnalystics {
    companion object {
        fun log(context: Context, name: String, msg: String) = Analystics.report(context, "Purchase", name, msg)
    }
}
