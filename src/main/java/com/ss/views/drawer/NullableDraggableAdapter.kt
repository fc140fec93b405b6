/*
 * Lets users reorder a list by dragging, where null entries act as empty slots. A drag start
 * resets the recorded target. Each move records its target and, when that target is filled, shifts
 * the dragged item there. At drag end, if the last target is an empty slot, the dragged item is
 * swapped into it. endDragging is the state that the move and end callbacks share.
 */
package com.ss.views.drawer

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Collections

abstract class NullableDraggableAdapter<T, K : BaseViewHolder>(
    layoutResId: Int,
    data: MutableList<T>
) : BaseItemDraggableAdapter<T, K>(
    layoutResId,
    data
) {
    private var startDragging = -1
    private var endDragging = -1
    private var lastMovingPattern = ""
    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?) {
        super.onItemDragStart(viewHolder)
        startDragging = getViewHolderPosition(viewHolder)
        // Reset so that a drag with no moves leaves -1, which inRange rejects, and the end swap is
        // skipped.
        endDragging = -1
        log("start dragging -> $startDragging")
    }

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?) {
        super.onItemDragEnd(viewHolder)
        log("end dragging -> $endDragging")
        // dropped onto an empty slot: put the dragged item straight into it
        if (inRange(endDragging) && mData[endDragging] == null) {
            val from = getViewHolderPosition(viewHolder) // where the moves past filled slots left it
            // Example: with [A, null, B], dragging A from 0 onto 1 shifts nothing while moving,
            // then this swap gives [null, A, B].
            Collections.swap(mData, from, endDragging)
            notifyItemChanged(from)
            notifyItemChanged(endDragging)
            val b = StringBuilder()
            for (o in mData) {
                b.append(o)
            }
            log(b.toString())
        }
    }

    override fun onItemDragMoving(source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) {
        val from = getViewHolderPosition(source)
        val to = getViewHolderPosition(target)
        endDragging = to
        log("from $from to $to -> ${mData[from]}. ${mData[to]}")
        // empty slots are not shifted while moving
        if (mData[to] != null && inRange(from) && inRange(to)) {
            // Adjacent swaps keep the other items in order: moving 0 to 2 in [A, B, C] gives [B,
            // C, A].
            if (from < to) {
                var i = from
                while (i < to) {
                    Collections.swap(mData, i, i + 1)
                    i++
                }
            } else {
                var i = from
                while (i > to) {
                    Collections.swap(mData, i, i - 1)
                    i--
                }
            }
            notifyItemMoved(source.adapterPosition, target.adapterPosition)
        }
        // The listener gets the same positions that were used for the shift.
        if (mOnItemDragListener != null && itemDragEnabled) {
            mOnItemDragListener.onItemDragMoving(source, from, target, to)
        }
        lastMovingPattern = "$from->$to"
    }

    private fun inRange(pos: Int): Boolean {
        return pos >= 0 && pos < mData.size
    }

    private fun log(msg: String) {
        Log.d("NullableDragAdapter", msg)
    }
}
