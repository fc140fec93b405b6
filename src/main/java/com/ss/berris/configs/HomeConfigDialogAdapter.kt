/*
 * Binds the smaller dialog rows: icons and labels stay untinted, a lock badge follows the same
 * rule HomeConfigDialog applies on tap, and each row slides in with a staggered delay.
 */
package com.ss.berris.configs

import android.view.animation.DecelerateInterpolator

import androidx.core.view.ViewCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.berries.R

class HomeConfigDialogAdapter(
        private val data: ArrayList<HomeConfig>,
        private val dialog: HomeConfigDialog)
    : BaseQuickAdapter<HomeConfig, BaseViewHolder>(R.layout.layout_item_home_config_small, data) {

    override fun convert(helper: BaseViewHolder, item: HomeConfig) {

        helper.setVisible(R.id.home_config_locked, false)

        helper.setImageResource(R.id.home_config_icon, item.icon)
        helper.setText(R.id.home_config_label, item.label)

        helper.itemView.tag = helper.adapterPosition
        // Set on every bind because recycled views keep the previous row's visibility; it has to
        // match the lock test in HomeConfigDialog's click handler, or a badged row would open
        // freely.
        helper.setVisible(R.id.home_config_locked,
                !(dialog.isPremium) && dialog.lockEnabled && item.config.isNotEmpty() && !dialog.unlockedItems.contains(item.config))
        helper.addOnClickListener(-1)

        // Same entrance as the activity's rows: a 100dp offset and a 50 ms delay per position, so
        // row 6 waits 300 ms.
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
