/*
 * Shows two lists for picking instant-run entries: the selected entries, which can be reordered by
 * drag and deleted, and the available entries, which end with an "add" row. onViewCreated loads
 * both lists through the abstract loadSelected and loadLocals, then builds the two adapters. Both
 * adapters refer to each other, so tapping an available row or deleting a selected row moves the
 * item between them. The subclass supplies what "add" does and where the data comes from.
 */
package com.ss.berris.configs.instant

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.ItemTouchHelper
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ss.aris.open.pipes.pri.PRI
import com.ss.berries.R
import com.ss.berris.impl.button.ItemDragAndSwipeCallback
import com.ss.berris.terminal.TerminalActivity
import com.ss.common.base.BaseFragment
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.impl.action.text.InstantEntity
import java.io.UnsupportedEncodingException

abstract class BaseInstantConfigFragment : BaseFragment(){

    companion object {
        private const val TYPE_CONTENT = 1
        private const val TYPE_ADD = 0

        /**
         * Puts the optional list under "instantRuns", which onViewCreated reads back as extra
         * available entries, and opens InstantRunConfigFragment inside TerminalActivity.
         */
        fun start(context: Context, list : ArrayList<InstantEntity>?){
            val bundle = Bundle()
            if (null != list) {
                bundle.putSerializable("instantRuns", list)
            }
            TerminalActivity.start(context, InstantRunConfigFragment::class.java, bundle, 0)
        }
    }


    /**
     * Kept public so subclasses can append new entries and read the final order; it is null until
     * onViewCreated has run.
     */
    var mAdapterSelected: BaseItemDraggableAdapter<InstantItem, BaseViewHolder>? = null
    private var mAdapterUnselected: BaseQuickAdapter<InstantItem, BaseViewHolder>? = null
    lateinit var configs: InternalConfigs

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_config_instant_run, container, false)
    }

    /**
     * Gives the built-in entries offered as available. Entries equal to a selected one are dropped
     * before they are shown.
     */
    @Throws(UnsupportedEncodingException::class)
    abstract fun loadLocals() : MutableList<InstantEntity>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the selected adapter binds rows, because convert reads the
        // "asDefault" keys from it.
        configs = InternalConfigs(context, context!!.packageName)

        val selected = loadSelected()
        val unselected = mutableListOf<InstantEntity>()

        // If loadLocals throws, the exception is only printed. The extra entries from the
        // arguments are then skipped too, and only the add row is offered.
        try {
            val pre = loadLocals()
            pre.removeAll(selected)

            unselected.addAll(pre)

            if (null != arguments && arguments!!.containsKey("instantRuns")) {
                val runs = arguments!!.getSerializable("instantRuns") as ArrayList<InstantEntity>
                // removeAll matches by equals, so a passed-in entry that equals a selected one is
                // not listed twice.
                runs.removeAll(selected)
                unselected.addAll(runs)
            }
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }

        val un = toInstantItems(unselected)

        // The add row is appended last, so it stays at the bottom until a deleted item is inserted
        // at index 0 above it.
        un.add(InstantItem(InstantItem.TYPE_ADD))

        addUnselected(view, un)
        addSelected(view, toInstantItems(selected))
    }

    private fun toInstantItems(list: List<InstantEntity>) : MutableList<InstantItem>{
        val result = mutableListOf<InstantItem>()
        list.forEach {
            result.add(InstantItem(it))
        }
        return result
    }

    abstract fun add()

    abstract fun loadSelected(): MutableList<InstantEntity>

    private fun addUnselected(view: View, unselected: List<InstantItem>){
        val unselectedRV: RecyclerView = view.findViewById(R.id.unselected)
        unselectedRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapterUnselected = UnselectedItemAdapter(unselected)
        // Tapping the add row delegates to add(). Tapping any other row calls save() on it,
        // appends it to the selected list and removes it from this one by position.
        unselectedRV.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = mAdapterUnselected!!.getItem(position)
                if (null != item) {
                    if (item.type == InstantItem.TYPE_ADD) {
                        add()
                    } else {
                        item.save()
                        mAdapterSelected!!.addData(item)
                        mAdapterUnselected!!.remove(position)
                    }
                }
            }
        })
        unselectedRV.adapter = mAdapterUnselected

    }

    /**
     * Anchors a popup on the row's more button. Any menu choice clears the given config key and
     * hides that button, and the listener returns false, so the click is not marked as consumed.
     */
    internal fun displayMenu(key: String, view: View): PopupMenu {
        val menu = PopupMenu(context!!, view.findViewById(aris.hacker.launcher.terminal.R.id.btn_more))
        menu.menuInflater.inflate(R.menu.menu_instant_run_item, menu.menu)
        menu.setOnMenuItemClickListener {
            configs.set(key, null)
            view.findViewById<View>(aris.hacker.launcher.terminal.R.id.btn_more).visibility = View.GONE
            false
        }
        menu.show()
        return menu
    }

    private fun addSelected(view: View, selected: List<InstantItem>){
        val selectedRV: RecyclerView = view.findViewById(com.ss.views.R.id.selected)
        selectedRV.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapterSelected = object : BaseItemDraggableAdapter<InstantItem, BaseViewHolder>(R.layout.item_config_instant_run, selected) {
            override fun convert(helper: BaseViewHolder, item: InstantItem) {
                helper.setText(com.ss.berris.configs.R.id.title, item.name)
                helper.setText(R.id.type, item.description)

                // Derives a per-row key "asDefault$<host>" from the host of the parsed executable
                // URI, falling back to an empty host when PRI.parse returns null. The more button
                // is shown only while that key holds a string.
                val pri = PRI.parse(item.toEntity().executable)
                val key = if (pri != null) Uri.parse(pri.executable).host else ""
                val asDefault = "asDefault\$$key"
                helper.setVisible(aris.hacker.launcher.terminal.R.id.btn_more, configs.getString(asDefault, null) != null)

                helper.setOnClickListener(aris.hacker.launcher.terminal.R.id.btn_more) { displayMenu(asDefault, helper.itemView) }

                helper.setVisible(R.id.btn_delete, true)
                // Deleting calls delete() on the item, then moves the same item to the top of the
                // available list.
                helper.setOnClickListener(R.id.btn_delete) {
                    item.delete()

                    remove(item)
                    mAdapterUnselected!!.addData(0, item)
                }
            }
        }

        val callback = ItemDragAndSwipeCallback(mAdapterSelected!!)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(selectedRV)

        // Dragging starts only from the btn_drag handle; the false argument turns off drag on long
        // press.
        mAdapterSelected!!.enableDragItem(touchHelper, R.id.btn_drag, false)
        mAdapterSelected!!.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {

            }

            // Only logs the names at the source and target positions; the saved order is written
            // later by the subclass.
            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
                log("from: " + mAdapterSelected!!.getItem(from)!!.name + " to " +
                        mAdapterSelected!!.getItem(to)!!.name)
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {

            }

            override fun onItemDragging(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {

            }
        })

        selectedRV.adapter = mAdapterSelected

    }

    /**
     * Builds rows from two layouts keyed by the type values 1 and 0. Only content rows are filled
     * in, with the drag and delete buttons hidden; the add row keeps its layout as inflated.
     */
    inner class UnselectedItemAdapter(data: List<InstantItem>) : BaseMultiItemQuickAdapter<InstantItem, BaseViewHolder>(data) {
        init {
            addItemType(TYPE_CONTENT, R.layout.item_config_instant_run)
            addItemType(TYPE_ADD, R.layout.item_config_instant_run_add)
        }

        override fun convert(helper: BaseViewHolder, item: InstantItem) {
            if (item.type == TYPE_CONTENT) {
                helper.setVisible(R.id.btn_drag, false)
                helper.setVisible(R.id.btn_delete, false)

                helper.setText(com.ss.berris.configs.R.id.title, item.name)
                helper.setText(R.id.type, item.description)
            }
        }
    }


}
