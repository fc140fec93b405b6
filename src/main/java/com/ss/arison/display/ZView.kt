/*
 * Implements the console display on a RecyclerView. Each typed line, displayed value, dialog or
 * embedded view is wrapped in a JZItem, appended to a JZAdapter, and then the list scrolls to its
 * last row. connect must run before any other call, because the adapter and the recycler view are
 * lateinit and are set only there. Style calls (typeface, colour, size, reset, clear) and pipe
 * notifications go to the adapter unchanged.
 */
package com.ss.arison.display

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.text.AutoTypeTag
import com.ss.aris.open.console.text.OnMessageDisplayedCallback
import com.ss.aris.open.console.text.TypingOption
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.R
import indi.shinado.piping.console.base.DialogMessage
import indi.shinado.piping.console.base.IDisplayView
import indi.shinado.piping.pipes.core.AbsPipeManager

/** The console's display as a list (JZAdapter): typed lines, notifications, dialogs and views, newest at the bottom. */
class ZView : IDisplayView {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: JZAdapter

    fun connect(context: Context, console: Console, pipeManager: AbsPipeManager, view: View) {
        adapter = JZAdapter(context, this, console, pipeManager)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    fun scrollDown() {
        // The guard is needed because an empty list would give position -1.
        if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    private fun add(item: JZItem) {
        adapter.addData(item)
        scrollDown()
    }

    override fun input(text: String, callback: OnMessageDisplayedCallback?) {
        val head = PRI.parse(text)?.head
        // Text that is already one of the three typing commands is kept as it is. Any other text
        // is wrapped first, so "hello" becomes PRI("admin.ss.type", "hello") before it is typed
        // out with the callback.
        val typed = head == "admin.ss.type" || head == "admin.ss.init" || head == "admin.ss.init.display"
        add(JZItem(if (typed) text else PRI("admin.ss.type", text).toString(), AutoTypeTag(callback, TypingOption())))
        // For admin.ss.init.display, the callback is also invoked directly, right after the row is
        // added.
        if (head == "admin.ss.init.display") callback?.onMessageDisplayed()
    }

    override fun display(value: String, pipe: Pipe?) = add(JZItem(value, pipe))

    override fun display(message: DialogMessage) = add(JZItem(message))

    override fun display(view: View, callback: AdvanceConsole.ViewEventCallback?) = add(JZItem(view, callback))

    override fun notify(pipe: Pipe) = adapter.notifyPipe(pipe)

    override fun clear(removeInit: Boolean) = adapter.clear(removeInit)

    override fun reset(ideStyle: Int) = adapter.reset(ideStyle)

    override fun setTypeface(typeface: Typeface?) = adapter.setTypeface(typeface)

    override fun setTextColor(color: Int) = adapter.setTextColor(color)

    override fun setTextSize(size: Int) = adapter.setTextSize(size)
}
