/*
 * A dialog offering one free way to unlock the widgets, chosen by method. Earn points starts the
 * earn-points screen and records GO_EARN_POINTS. Any other value sets the
 * unlock-if-default-launcher preference and opens the home settings. Every dismissal, by either
 * button or otherwise, hands the recorded status to the callback set with setOnDismissCallback.
 * That status is NONE unless the earn-points button was pressed. Showing and clicking are logged
 * with name and method.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ss.berries.R
import com.ss.berris.helper.LaunchHelper
import com.ss.berris.impl.BerrisPreference
import indi.shinado.piping.bridge.IConfigBridge

/** Offers a free way to unlock the widgets: earning points (watching ads) or setting this app as the default home. */
class UnlockWidget4FreeDialog(val activity: Activity, val name: String, val method: Int) : Dialog(activity, com.ss.views.R.style.MGDialog) {

    companion object {
        const val METHOD_EARN_POINTS = 0
        const val METHOD_SET_DEFAULT_HOME = 1
    }

    /**
     * Only the earn-points click changes it, so cancel and the set-home path both report NONE.
     */
    private var status = IConfigBridge.Status.NONE
    private var onDismiss: (IConfigBridge.Status) -> Unit = {}

    init {
        setContentView(R.layout.dialog_unlock_widget_4_free)
        findViewById<TextView>(R.id.promotion_content).setText(
            if (method == METHOD_EARN_POINTS) R.string.unlock_widget_earn_points else R.string.unlock_widget_set_home)
        findViewById<View>(R.id.btn_ok).setOnClickListener {
            log("click")
            // Only METHOD_EARN_POINTS takes this branch; any other method value falls through to
            // the set-home path.
            if (method == METHOD_EARN_POINTS) {
                status = IConfigBridge.Status.GO_EARN_POINTS
                // the earn-points screen (store.GoPremiumFreeActivity), named so this dialog does not need its class
                activity.startActivity(Intent().setClassName(activity, "com.ss.berris.store.GoPremiumFreeActivity").putExtra("from", name))
            } else {
                BerrisPreference(activity).setUnlockWidgetIfDefaultLauncherSet(true)
                LaunchHelper(activity).launchHomeSettings()
            }
            dismiss()
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Both buttons end in dismiss(), so the callback runs after either choice with the status
        // recorded so far.
        setOnDismissListener { onDismiss(status) }
    }

    fun setOnDismissCallback(callback: (IConfigBridge.Status) -> Unit): UnlockWidget4FreeDialog {
        onDismiss = callback
        return this
    }

    override fun show() {
        log("show")
        super.show()
    }

    /**
     * For example, name "home", method 0 and msg "click" report "home_UW4F0_click".
     */
    private fun log(msg: String) = EarnPointsAnalystics.log(context, "${name}_UW4F${method}_$msg")
}
