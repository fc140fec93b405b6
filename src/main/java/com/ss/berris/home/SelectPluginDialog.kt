/*
 * A base dialog for picking a plugin id from PluginFactory.ids in a three-column grid. A subclass
 * calls open with a string resource for the apply button's label. open sets the layout, wires skip
 * to dismiss, marks the current id as selected, reports the show and displays the dialog. Each tap
 * reports the id and hands it to the subclass's onPick. The subclass wires the apply button itself
 * after open returns.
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
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.arison.plugins.PluginFactory
import com.ss.berries.R
import com.ss.berris.IPremium
import com.ss.berris.analystics.Analystics

/** A grid of the widgets (plugins) for a slot, [current] marked; what a pick does is the version's own. */
abstract class SelectPluginDialog(val activity: Activity, private val current: Int, private val version: String) :
    Dialog(activity, com.ss.views.R.style.MGDialog) {

    /**
     * Read once, when the dialog is constructed; an activity that is not IPremium counts as
     * non-VIP.
     */
    val isVIP = (activity as? IPremium)?.isVIP() ?: false

    /**
     * Every id is free for a VIP; otherwise PluginFactory decides each id.
     */
    protected fun isFree(id: Int) = isVIP || PluginFactory.isFree(id)

    protected abstract fun onPick(id: Int)

    /**
     * The version becomes part of the event name, for example "selectPluginV2".
     */
    protected fun report(key: String, value: String) = Analystics.report(activity, "selectPlugin$version", key, value)

    /**
     * The subclass must call this before using views such as btn_apply, because setContentView
     * happens here.
     */
    protected fun open(button: Int) {
        setContentView(R.layout.dialog_tutorial_rv)
        findViewById<TextView>(R.id.tutorial_title).setText(R.string.select_widget)
        findViewById<TextView>(R.id.button_ctv).setText(button)
        findViewById<View>(R.id.btn_skip).setOnClickListener { dismiss() }
        val adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_tutorial_preview, PluginFactory.ids) {
            override fun convert(helper: BaseViewHolder, item: Int) {
                helper.setImageResource(R.id.tutorial_preview, PluginFactory.getDrawable(item))
                helper.itemView.isSelected = item == current
            }
        }
        findViewById<RecyclerView>(R.id.tutorial_rv).let {
            it.layoutManager = GridLayoutManager(activity, 3)
            it.adapter = adapter
            it.addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(a: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A position with no item gives null and the tap is ignored.
                    adapter.getItem(position)?.let {
                        report("pick", it.toString())
                        onPick(it)
                    }
                }
            })
        }
        report("show", current.toString())
        // This calls super.show rather than show because V1 overrides show to call open, and
        // calling show here would loop back into open.
        super.show()
    }
}
