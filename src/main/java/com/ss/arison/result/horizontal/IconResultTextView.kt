/*
 * Inflates one row view at construction and reuses it for every display call. getView ignores its
 * arguments and always returns that same view.
 */
package com.ss.arison.result.horizontal

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.results.IResultTextView
import com.ss.arison.R

/** A result as its icon and label in a row (chained results tinted with the result colour). */
open class IconResultTextView @JvmOverloads constructor(
    context: Context, parent: ViewGroup, layout: Int = R.layout.item_result_icon
) : IResultTextView(context, parent) {
    private val view = LayoutInflater.from(context).inflate(layout, parent, false)
    private val icon = view.findViewById<ImageView>(R.id.icon)
    private val label = view.findViewById<TextView>(R.id.label)

    override fun setTypeface(typeface: Typeface?) {
        label.typeface = typeface
    }

    override fun setTextSize(size: Int) {
        // The value is taken as scaled pixels, because TextView's float setTextSize uses sp units.
        label.textSize = size.toFloat()
    }

    override fun display(result: Pipe, color: Int, inOrOut: Boolean, type: Type) {
        icon.setImageDrawable(result.iconDrawable)
        // With NONE the icon is shown untinted, which clears any tint an earlier display left on
        // the reused view.
        if (type == Type.NONE) icon.clearColorFilter() else icon.setColorFilter(color)
        label.text = result.displayName
        label.setTextColor(color)
        // The label is underlined only when the type is not NONE and inOrOut is true. For example,
        // NONE with inOrOut true stays plain.
        label.paint.isUnderlineText = inOrOut && type != Type.NONE
    }

    override fun getView(root: ViewGroup?, category: String?): View = view
}
