/*
 * Shows alias pipes from the console's pipe manager as a four-column grid, and tapping a cell runs
 * that pipe. On start, `loadData` waits for the console, filters the aliases and replaces the
 * adapter's list. Icon-pack events reload the whole list, while app add and remove events change
 * the list directly. `textColor` is shared between `applyColor` and the adapter's `convert`, so
 * changing the colour redraws every cell.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.quanobex.iconpack.IconPackApplyEvent
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.icons.FolderItemLayout
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import indi.shinado.piping.pipes.core.AbsPipeManager
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import org.greenrobot.eventbus.Subscribe

class FolderPlugin constructor(
        context: Context,
        console: Console,
        parent: ViewGroup?,
) : AbsPlugin(context, console, parent) {

    private lateinit var recyclerView: RecyclerView
    private var textColor: Int = Color.WHITE

    /**
     * Each cell's root view is cast to `FolderItemLayout` and the console to `AdvanceConsole`, so
     * the layout and console types must match these casts. Every bind also reads the current
     * `textColor`.
     */
    private val adapter = object : BaseQuickAdapter<Pipe, BaseViewHolder>(R.layout.item_folder_pipe) {
        override fun convert(helper: BaseViewHolder, item: Pipe) {
            val view = helper.itemView as FolderItemLayout

            item.displayIcon(view, textColor)
            view.labelView.text = item.displayName
            view.labelView.typeface = (console as AdvanceConsole).typeface
            view.labelView.setTextColor(textColor)
        }
    }

    override fun getTitle(): String = "sys/user/folder"

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_folder, parent, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(mContext, 4)

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // If `getItem` yields null for this position, the safe call skips execution.
                this@FolderPlugin.adapter.getItem(position)
                        ?.startExecution()
            }
        })

        return view
    }

    override fun onStart() {
        super.onStart()
        // `loadData` runs from the ready callback, not directly inside `onStart`.
        mConsole.waitUntilReady { loadData() }
    }

    private fun loadData() {
        // A null manager or a missing alias pipe leaves the adapter's current list unchanged.
        val manager = mConsole.pipeManager as AbsPipeManager? ?: return
        val pipe = manager.getBasePipeById(AliasPipe.ID) as AliasPipe?
            ?: return

        val aliases = pipe.getAll()

        // drop aliases whose executable resolves to pipe 101, and the default alias
        val iterator = aliases.iterator()
        // The explicit iterator lets items be removed during the loop. Aliases whose executable
        // `ScriptExecutor.convert` cannot resolve (null) are kept.
        while (iterator.hasNext()) {
            val item = iterator.next()
            val executor = ScriptExecutor.convert(manager, item.executable)
            if (executor != null && executor.id == 101) {
                iterator.remove()
            }
        }

        // This runs after the filter and drops only the first entry equal to `defaultPipe`.
        aliases.remove(pipe.defaultPipe)

        adapter.setNewData(aliases)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        contentView.findViewById<View>(R.id.title_bar).setBackgroundColor(color)

        textColor = color
        // Rebinds all cells so that `convert` applies the new `textColor`.
        adapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onIconPackAppliedEvent(event: IconPackApplyEvent) {
        // The list is cleared before reloading, so the grid stays empty if `loadData` returns
        // early.
        adapter.clear()
        loadData()
    }

    @Subscribe
    fun onAppAddEvent(event: OnAppAddEvent) {
        // The added pipe goes to the end of the list without passing the alias filter used in
        // `loadData`.
        event.pipe?.let { adapter.addData(it) }
    }

    @Subscribe
    fun onAppRemoveEvent(event: OnAppRemoveEvent) {
        event.pipe?.let { adapter.remove(it) }
    }
}
