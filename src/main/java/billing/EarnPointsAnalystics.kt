package billing

import android.content.Context
import com.ss.berris.analystics.Analystics

// Reports the steps of the free (watch an ad / earn points) unlock flows
class EarnPointsAnalystics {
    companion object {
        fun log(context: Context, msg: String) = Analystics.report(context, "EarnPoints", msg)
    }
}
