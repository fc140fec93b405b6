/*
 * Overrides only the removal animation. A removed row slides right by its own width while fading
 * out.
 */
package com.ss.berris.configs

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** The config menu's entries leave sliding out to the right. */
class ConfigAnimator : DefaultItemAnimator() {
    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        dispatchRemoveStarting(holder)
        holder.itemView.animate().translationX(holder.itemView.width.toFloat()).alpha(0f).setDuration(removeDuration)
            .withEndAction {
                // Alpha and position are reset before dispatchRemoveFinished, so the recycled view
                // comes back visible and in place.
                holder.itemView.alpha = 1f
                holder.itemView.translationX = 0f
                dispatchRemoveFinished(holder)
            }.start()
        return false
    }
}
