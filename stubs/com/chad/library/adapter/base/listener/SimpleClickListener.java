// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): RecyclerView touch listener reporting item and child-view clicks / long clicks.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;
    private RecyclerView recyclerView;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector == null || recyclerView != rv) {
            recyclerView = rv;
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    dispatch(ev, false);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    dispatch(ev, true);
                }
            });
        }
        detector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void dispatch(MotionEvent e, boolean longPress) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) return;
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
        // The raw adapter position is used. No header count is subtracted, unlike the library.
        int position = vh.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        BaseQuickAdapter adapter = recyclerView.getAdapter() instanceof BaseQuickAdapter ? (BaseQuickAdapter) recyclerView.getAdapter() : null;
        if (vh instanceof BaseViewHolder) {
            Rect r = new Rect();
            for (int id : ((BaseViewHolder) vh).getChildClickViewIds()) {
                View v = child.findViewById(id);
                // Long presses are matched against the same click ids here. The library keeps a
                // separate set of long-click ids.
                if (v != null && v.isShown() && v.getGlobalVisibleRect(r) && r.contains((int) e.getRawX(), (int) e.getRawY())) {
                    if (longPress) onItemChildLongClick(adapter, v, position);
                    else onItemChildClick(adapter, v, position);
                    return;
                }
            }
        }
        if (longPress) onItemLongClick(adapter, child, position, e);
        else onItemClick(adapter, child, position);
    }

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    /** Long click with the touch that caused it. */
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position, MotionEvent ev) {
        onItemLongClick(adapter, view, position);
    }

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
