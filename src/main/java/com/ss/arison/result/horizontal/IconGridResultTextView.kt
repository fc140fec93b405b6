package com.ss.arison.result.horizontal

import android.content.Context
import android.view.ViewGroup
import com.ss.arison.R

/** A result as a grid cell: the icon above its label. */
class IconGridResultTextView(context: Context, parent: ViewGroup) :
    IconResultTextView(context, parent, R.layout.item_result_icon_grid)
