package com.ss.arison.plugins.imp.terminal2

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

/** The "/sys/process" screen: battery, wifi, memory, storage lines and a process table (PID NAME STATE MEM). */
class LayoutTerminal2Layout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var typeface: Typeface? = null
        set(value) {
            field = value
            applyTypeface(this)
        }

    val batterytitle = TextView(context)
    val batteryvalue = TextView(context)
    val wifititle = TextView(context)
    val wifivalue = TextView(context)
    val memorytitle = TextView(context)
    val memoryvalue = TextView(context)
    val storagetitle = TextView(context)
    val storagevalue = TextView(context)
    private val table = TableLayout(context)

    init {
        orientation = VERTICAL
        listOf(batterytitle to batteryvalue, wifititle to wifivalue, memorytitle to memoryvalue, storagetitle to storagevalue)
            .forEach { (title, value) ->
                addView(LinearLayout(context).apply {
                    addView(styled(title))
                    addView(styled(value))
                })
            }
        table.isStretchAllColumns = true
        addView(table, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        removeAllRows()
    }

    private fun styled(tv: TextView) = tv.apply {
        setTextColor(Color.WHITE)
        textSize = 9f
        typeface?.let { setTypeface(it) }
    }

    fun removeAllRows() {
        table.removeAllViews()
        addRowOf("PID", "NAME", "STATE", "MEM")
    }

    fun addRow(pid: String, name: String, state: String, memory: String) = addRowOf(pid, name, state, memory)

    private fun addRowOf(vararg cells: String) {
        table.addView(TableRow(context).apply { cells.forEach { addView(styled(TextView(context)).apply { text = it; maxLines = 1 }) } })
    }

    /** row 0 is the header */
    fun updateRowMemory(row: Int, memory: String) {
        ((table.getChildAt(row) as? TableRow)?.getChildAt(3) as? TextView)?.text = memory
    }

    private fun applyTypeface(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            when (val v = group.getChildAt(i)) {
                is TextView -> typeface?.let { v.typeface = it }
                is ViewGroup -> applyTypeface(v)
            }
        }
    }
}
