/*
 * Builds a dialog with a three-column grid of console widget previews from a fixed list of id and
 * drawable pairs. The adapter marks as selected the widget whose id equals
 * configs.consoleWidgetId. Taps go to ConsoleWidgetClickListener, which gets the dialog and this
 * helper, so it can use isFree, report and goPremium from here. The apply button asks for premium
 * and skip dismisses. Showing and dismissing are both reported under the selectWidget_config
 * event.
 */
package com.ss.berris.home

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.arison.widgets.ConsoleWidget
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.BerrisPreference
import configs.RemoteConfig
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs

/** Picks the console widget: free, premium or unlocked ones apply at once, others after premium or an ad. */
class SelectConsoleWidgetV1Dialog(val activity: Activity) {
    /**
     * The activity must implement IConfigBridge; any other activity makes this cast throw when the
     * helper is constructed.
     */
    val mContext = activity as IConfigBridge
    val remoteConfig = RemoteConfig()
    val configs = InternalConfigs(activity)
    /**
     * The unlocked items are fetched once, when this helper is built.
     */
    private val unlocked = BerrisPreference(activity).getUnlockedItems()

    /**
     * The widgets list is built once, when this helper is constructed, and stays the adapter's
     * data.
     */
    val adapter = object : BaseQuickAdapter<ConsoleWidget, BaseViewHolder>(R.layout.item_tutorial_preview, widgets()) {
        override fun convert(helper: BaseViewHolder, item: ConsoleWidget) {
            helper.setImageResource(R.id.tutorial_preview, item.preview)
            // The selected state is worked out on each bind, so it follows whatever
            // consoleWidgetId holds when a row is drawn.
            helper.itemView.isSelected = item.id == configs.consoleWidgetId
        }
    }

    private fun widgets() = listOf(
        0 to R.drawable.c_widget_coding, 2 to R.drawable.c_widget_matrix, 3 to R.drawable.c_widget_map,
        4 to R.drawable.c_widget_notification, 5 to R.drawable.c_widget_ironman, 7 to R.drawable.c_widget_ironman2,
        8 to R.drawable.world_map1, 9 to R.drawable.world_map2, 10 to R.drawable.world_map4
    ).map { ConsoleWidget(it.first, it.second) }

    /**
     * Id 0 is free for everyone. For example, id 5 is free for a VIP or when the unlocked set
     * contains "widget5"; otherwise it is locked.
     */
    fun isFree(p: ConsoleWidget) = p.id == 0 || mContext.isVIP() || unlocked.contains("widget${p.id}")

    /**
     * The key is added to the event name, so "config" is reported as "selectWidget_config" with
     * the value passed in.
     */
    fun report(key: String, value: String) = Analystics.report(activity, "selectWidget_$key", value)

    /**
     * Always passes earnPoints as false, and only hands on the Boolean result.
     */
    fun goPremium(from: String, then: (Boolean) -> Unit) = mContext.goPremium(false, from) { then(it) }

    fun show() {
        val dialog = Dialog(activity, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_tutorial_rv)
        dialog.findViewById<TextView>(R.id.tutorial_title).setText(R.string.title_config_console)
        dialog.findViewById<RecyclerView>(R.id.tutorial_rv).let {
            it.layoutManager = GridLayoutManager(activity, 3)
            it.adapter = adapter
            // Picks go through this touch listener, not the adapter's click handler, and it gets
            // both the dialog and this helper.
            it.addOnItemTouchListener(ConsoleWidgetClickListener(dialog, this))
        }
        dialog.findViewById<TextView>(R.id.button_ctv).setText(R.string.go_premium)
        // The purchase result goes to SilentDismissCallback, built around this dialog.
        dialog.findViewById<View>(R.id.btn_apply).setOnClickListener { goPremium("selectWidget", SilentDismissCallback(dialog)) }
        dialog.findViewById<View>(R.id.btn_skip).setOnClickListener { dialog.dismiss() }
        // Runs for every dismissal, whether by skip, a pick or any other way.
        dialog.setOnDismissListener { report("config", "dismiss") }
        // The show is reported before the dialog becomes visible.
        report("config", "show")
        dialog.show()
    }
}
