/*
 * Renders a list of ConfigItem settings rows, picking a layout per item type and binding each
 * row's title, description, lock state and type-specific value. When a row is unlocked, taps and
 * toggles call the item's lambda with the adapter position and a string value. When it is locked,
 * they call IGoPremium.goPremium instead. Selection rows advance their own stored index and rebind
 * themselves. Other types only report the interaction through the lambda.
 */
package com.ss.berris.configs

import android.content.Context
import android.content.res.Resources
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.berries.R
import com.ss.common.Logger
import com.ss.common.WrapImageLoader

/**
 * The IGoPremium callback is invoked for every interaction with a locked row.
 */
class ConfigAdapter(val context: Context, private val iGoPremium: IGoPremium) : BaseMultiItemQuickAdapter<ConfigItem, BaseViewHolder>() {

    private val resources: Resources = context.resources

    /**
     * TYPE_SELECTIONS reuses the text layout, so displayValue can fill the same config_value and
     * config_value_image views for both text and selection rows.
     */
    init {
        addItemType(ConfigItem.TYPE_COLOR, R.layout.item_config_color)
        addItemType(ConfigItem.TYPE_BOOLEAN, R.layout.item_config_boolean)
        addItemType(ConfigItem.TYPE_TEXT, R.layout.item_config_text)
        addItemType(ConfigItem.TYPE_TEXT_ICON, R.layout.item_config_text_icon)
        addItemType(ConfigItem.TYPE_SELECTIONS, R.layout.item_config_text)
        addItemType(ConfigItem.TYPE_GROUP, R.layout.item_config_group)
        addItemType(ConfigItem.TYPE_COPYWRITE, R.layout.item_config_copyright)
    }

    override fun convert(helper: BaseViewHolder, item: ConfigItem) {
        if (item.type == ConfigItem.TYPE_GROUP) {
            helper.setText(R.id.config_group, item.title)
        } else if (item.type == ConfigItem.TYPE_COPYWRITE) {
            // nothing to bind
        } else {
            helper.setText(R.id.config_title, item.title)
            // The description is a string resource id where 0 means none. It is cleared explicitly
            // because a recycled view holder may still show another row's description.
            if (item.description != 0) {
                helper.setText(R.id.config_desc, item.description)
            } else {
                helper.setText(R.id.config_desc, "")
            }

            val view = helper.getView<TextView>(R.id.config_title)
            // Both branches set colors and the end drawable, so a recycled row never keeps the
            // lock styling of a previously bound item.
            if (item.locked) {
                helper.setTextColor(R.id.config_title, resources.getColor(R.color.disabledTextColor))
                helper.setTextColor(R.id.config_desc, resources.getColor(R.color.disabledTextColor))
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_locked, 0)
            } else {
                helper.setTextColor(R.id.config_title, resources.getColor(R.color.baseTextColor))
                helper.setTextColor(R.id.config_desc, resources.getColor(R.color.secondaryTextColor))
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            when (item.type) {
                ConfigItem.TYPE_COLOR -> {
                    // The value holds the color as an integer string, and toInt throws on
                    // non-numeric text.
                    helper.setBackgroundColor(R.id.config_value, item.value.toInt())
                }
                ConfigItem.TYPE_BOOLEAN -> {
                    // The old listener is detached first so that restoring the recycled switch's
                    // state does not fire the previous item's callback.
                    helper.setOnCheckedChangeListener(R.id.config_value, null)
                    helper.setChecked(R.id.config_value, item.value.toBoolean())
                    helper.setOnCheckedChangeListener(R.id.config_value) { buttonView, isChecked ->
                        if (item.locked) {
                            // A locked switch is put back to its former state and the premium
                            // prompt opens instead of the change being stored.
                            buttonView.isChecked = !isChecked
                            iGoPremium.goPremium()
                        } else {
                            item.value = isChecked.toString()
                            item.lambda.invoke(helper.adapterPosition, isChecked.toString())
                        }
                    }
                }
                ConfigItem.TYPE_TEXT -> {
                    displayValue(helper, item.value)
                }
                ConfigItem.TYPE_TEXT_ICON -> {
                    helper.setOnClickListener(R.id.root) {
                        item.lambda.invoke(helper.adapterPosition, "")
                    }

                    helper.setImageResource(R.id.config_icon, item.icon)
                }
                ConfigItem.TYPE_SELECTIONS -> {
                    // The value holds the selected index as a string, and a negative index leaves
                    // the value views untouched.
                    val index = item.value.toInt()
                    if (index >= 0) {
                        val select = item.selections!![index]
                        Logger.d("configs", "display ${helper.adapterPosition} -> $select")
                        displayValue(helper, select)
                    }

                    helper.setOnClickListener(R.id.root) {
                        if (item.locked) {
                            iGoPremium.goPremium()
                        } else {
                            // The index advances cyclically: with value "2" and three selections,
                            // i is 3 and 3 % 3 gives "0", wrapping to the first choice. The lambda
                            // sees the new index before item.value is updated, and the row is then
                            // rebound.
                            val i = item.value.toInt() + 1
                            val s = (i % item.selections!!.size).toString()
                            Logger.d("configs", "change ${helper.adapterPosition} -> $s")
                            item.lambda.invoke(helper.adapterPosition, s)
                            item.value = s
                            notifyItemChanged(helper.adapterPosition)
                        }
                    }
                }
            }

            // Text and color rows only report the tap with an empty value, and unlike selection
            // rows they do not change item.value here.
            if (item.type == ConfigItem.TYPE_TEXT || item.type == ConfigItem.TYPE_COLOR) {

                helper.setOnClickListener(R.id.root) {
                    if (item.locked) {
                        iGoPremium.goPremium()
                    } else {
                        item.lambda.invoke(helper.adapterPosition, "")
                    }
                }
            }
        }
    }

    private fun displayValue(helper: BaseViewHolder, value: String) {
        // Values with this prefix are loaded as an image through WrapImageLoader while the text is
        // blanked. Otherwise the image view is hidden so a recycled row does not keep an old
        // image.
        if (value.startsWith("drawable://")) {
            helper.setText(R.id.config_value, "")
            helper.setVisible(R.id.config_value_image, true)
            WrapImageLoader.getInstance().displayImage(value, helper.getView<ImageView>(R.id.config_value_image))
        } else {
            helper.setText(R.id.config_value, value)
            helper.setVisible(R.id.config_value_image, false)
        }
    }

    /**
     * The host implements this to react when the user touches a locked setting.
     */
    interface IGoPremium {
        fun goPremium()
    }
}
