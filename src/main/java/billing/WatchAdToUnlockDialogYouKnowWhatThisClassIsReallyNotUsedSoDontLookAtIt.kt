/*
 * Shows an earn-points dialog: logs a show event, sets its layout, wires the button to the
 * inherited load(), then displays itself.
 */
package billing

import android.app.Activity
import android.view.View

import com.ss.berris.store.WatchAdToApplyDialog

class WatchAdToUnlockDialogYouKnowWhatThisClassIsReallyNotUsedSoDontLookAtIt(activity: Activity, from: String) : WatchAdToApplyDialog(activity, from, "") {

    override fun doShow() {
        // For example, when from is "menu" this logs "f_menu_show".
        EarnPointsAnalystics.log(activity, "f_${from}_show")

        setContentView(com.ss.berries.R.layout.dialog_earn_point_to_unlock)
        // Set up a click listener for the view
        findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_earn_points)?.setOnClickListener {
            load()
        }

        show()
    }
}
