/*
 * Binds each HomeConfig row for HomeConfigActivity, tints its icon and label with the activity's
 * themeColor, and slides it in from the right.
 */
package com.ss.berris.configs

import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.core.view.ViewCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.berries.R
import com.ss.common.Logger

class HomeConfigActivityAdapter(private val data: ArrayList<HomeConfig>, private val activity: HomeConfigActivity)
    : BaseQuickAdapter<HomeConfig, BaseViewHolder>(R.layout.layout_item_home_config, data) {
    override fun convert(helper: BaseViewHolder, item: HomeConfig) {
        Logger.d(activity.TAG_REPORT, "convert->" + item.label)


        // The lock badge stays hidden in this list; only the dialog's adapter can show it.
        helper.setVisible(R.id.home_config_locked, false)

        helper.setImageResource(R.id.home_config_icon, item.icon)
        helper.getView<ImageView>(R.id.home_config_icon).setColorFilter(activity.themeColor)
        helper.setText(R.id.home_config_label, item.label)
        helper.setTextColor(R.id.home_config_label, activity.themeColor)

        helper.itemView.tag = helper.adapterPosition
        helper.addOnClickListener(-1)

        // Each row starts 100dp to the right and transparent, then slides and fades in over 240 ms
        // with a start delay of 50 ms per position, so row 3 starts at 150 ms and the rows
        // cascade.
        helper.itemView.translationX = DisplayUtil.dip2px(helper.itemView.context, 100f).toFloat()
        helper.itemView.alpha = 0f
        ViewCompat.animate(helper.itemView)
                .setDuration(240L)
                .translationX(0f)
                .alpha(1f)
                .setStartDelay(helper.adapterPosition * 50L)
                .setInterpolator(DecelerateInterpolator())
                .start()
    }
}
