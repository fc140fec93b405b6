/*
 * Manages website instant-run entries. It offers Google, Play and Amazon searches as defaults and
 * takes the current selection from InstantRunFactory. Users can add any URL through an input
 * dialog. When the view is destroyed, it writes each selected item's position and posts an
 * InstantRunChangeEvent on EventBus.
 */
package com.ss.berris.configs.instant

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ss.berries.R
import com.ss.berris.helper.WebsiteUtil
import com.ss.berris.terminal.TerminalActivity
import indi.shinado.piping.pipes.impl.action.text.InstantEntity
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.pipes.impl.action.text.InstantRunFactory
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.greenrobot.eventbus.EventBus

class InstantRunConfigFragment : BaseInstantConfigFragment() {

    companion object {
        /**
         * Same bundle layout as the base class's start, but the list parameter defaults to null.
         */
        fun start(context: Context, list : ArrayList<InstantEntity>? = null){
            val bundle = Bundle()
            if (null != list) {
                bundle.putSerializable("instantRuns", list)
            }
            TerminalActivity.start(context, InstantRunConfigFragment::class.java, bundle, 0)
        }


        @Throws(UnsupportedEncodingException::class)
        fun getDefaultList(context: Context): MutableList<InstantEntity> {
            val list = mutableListOf<InstantEntity>()

            val description = context.getString(R.string.website)
            var e = InstantEntity(getScript(4, "https://www.google.com/search?q="), "Google", description)

            // contains uses equals, so an entry equal to one already in the list is not added
            // twice.
            if (!list.contains(e)) {
                list.add(e)
            }

            e = InstantEntity(getScript(4, "https://play.google.com/store/search?q="), "Play", description)
            if (!list.contains(e)) {
                list.add(e)
            }

            e = InstantEntity(getScript(4, "https://www.amazon.com/s/field-keywords="), "Amazon", description)
            if (!list.contains(e)) {
                list.add(e)
            }
            return list
        }

        @Throws(UnsupportedEncodingException::class)
        private fun getScript(id: Int, exe: String): String {
            return "pipe://id=" + id + "/exe=" + URLEncoder.encode(exe, "utf-8")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Walks the selected rows in their on-screen order, so the index saved through updateIndex
        // follows any drags made while the screen was open.
        val size = mAdapterSelected!!.data.size

        for (i in 0 until size) {
            val item = mAdapterSelected!!.data[i]
            item.updateIndex(i)
        }

        // Posted after the indices are written, so listeners see the new order.
        EventBus.getDefault().post(InstantRunChangeEvent())
    }


    @Throws(UnsupportedEncodingException::class)
    override fun loadLocals(): MutableList<InstantEntity> {
        return getDefaultList(context!!)
    }


    override fun add() {
        // Opens the input dialog with an empty field, a title and four hint lines. The text
        // entered is passed to the private add(url).
        input("", R.string.ir_run_add_website, arrayOf(R.string.ir_run_add_website_desc, R.string.ir_run_add_website_hint_1, R.string.ir_run_add_website_hint_2, R.string.ir_run_add_website_hint_3)) { url -> add(url) }
    }

    override fun loadSelected(): MutableList<InstantEntity> {
        return InstantRunFactory.getInstantRun()
    }

    /**
     * Invalid text only shows a toast. A valid URL becomes an entry titled with its simple host;
     * the entry is saved, then appended to the selected list.
     */
    private fun add(url: String) {
        if (WebsiteUtil.isUrl(url)) {
            try {
                val title = WebsiteUtil.getSimpleHostFromUrl(url)
                val entity = InstantEntity(getScript(4, url), title, context!!.getString(R.string.website))
                entity.save()
                mAdapterSelected!!.addData(InstantItem(entity))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } else {
            Toast.makeText(context, "URL invalid", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the dialog before looking up its views, then adds one inflated TextView per hint.
     * Pressing done passes the current text to then and dismisses the dialog; closing the dialog
     * any other way never calls then.
     */
    private fun input(data: String, title: Int, hints: Array<Int>, then: (String)->Unit) {
        val dialog = Dialog(context!!, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_config_text_input)
        dialog.show()

        val hintLayout: LinearLayout = dialog.findViewById(R.id.config_input_hints_layout)
        dialog.findViewById<TextView>(R.id.config_input_title).setText(title)

        for (hint in hints) {
            val tv = LayoutInflater.from(context).inflate(R.layout.layout_config_hint, hintLayout, false) as TextView
            tv.setText(hint)
            hintLayout.addView(tv)
        }

        val inputText: EditText = dialog.findViewById(R.id.config_input_input)
        inputText.setText(data)

        dialog.findViewById<View>(R.id.config_input_btn_done).setOnClickListener {
            then(inputText.text.toString())
            dialog.dismiss()
        }

    }
}
