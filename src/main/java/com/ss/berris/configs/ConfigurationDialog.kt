/*
 * Lists ConfigItem entries in a vertical RecyclerView through ConfigAdapter. Callers build the
 * dialog with a title, then call show(list) to load the items and display it. The dialog passes
 * itself to the adapter as its IGoPremium listener.
 */
package com.ss.berris.configs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.berries.R

class ConfigurationDialog(context: Context, title: Int) : Dialog(context, com.ss.views.R.style.MGDialog), ConfigAdapter.IGoPremium {

    val adapter: ConfigAdapter = ConfigAdapter(context, this)

    init {
        setContentView(R.layout.dialog_config_groups)
        findViewById<TextView>(R.id.config_title).setText(title)
        val recyclerView = findViewById<RecyclerView>(R.id.config_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        findViewById<View>(R.id.config_btn_done).setOnClickListener {
            dismiss()
        }

    }

    /**
     * Loads the items into the adapter before showing, so the list is already filled when the
     * dialog appears.
     */
    fun show(list: List<ConfigItem>) {
        adapter.setNewData(list)
        show()
    }

    override fun goPremium() {
    }
}
