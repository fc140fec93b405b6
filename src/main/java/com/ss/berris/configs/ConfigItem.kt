package com.ss.berris.configs

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of the settings: its kind, title, current value (text, colour int, boolean, selection index) and what a change does. */
class ConfigItem(
    val type: Int, val title: Int, var value: String = "", val selections: Array<String>? = null,
    val icon: Int = 0, val description: Int = 0, var locked: Boolean = false,
    val lambda: (Int, String) -> Unit = { _, _ -> }
) : MultiItemEntity {

    override fun getItemType() = type

    companion object {
        const val TYPE_COLOR = 1
        const val TYPE_BOOLEAN = 2
        const val TYPE_TEXT = 3
        const val TYPE_TEXT_ICON = 4
        const val TYPE_SELECTIONS = 5
        const val TYPE_GROUP = 6
        const val TYPE_COPYWRITE = 7
    }
}
