/*
 * A RelativeLayout whose children can be dragged anywhere with a ViewDragHelper, keeping their
 * dragged positions across layout passes. addView gives each child a sequential id from index and
 * records its left and top margins under that id. Drag callbacks store the latest left and top per
 * id in viewMap, and onLayout moves each child with a stored position back there after
 * RelativeLayout has placed it. Touches reach the drag helper through onInterceptTouchEvent and
 * onTouchEvent, and a captured child is brought to the front.
 */
package com.ss.arison.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ss.aris.open.util.Logger;

public class WindowLayout extends RelativeLayout {

    interface FocuseEventCallback{
        void onFocused(View view);
        void onFocusLost(View view);
    }

    private ViewDragHelper mDragger;
    /**
     * Next id handed out by addView; it only grows, so ids are not reused after a removal.
     */
    private int index = 0;
    /**
     * Maps child id to {left, top} from its last drag; removeView and removeAllViews drop entries
     * so a re-added view starts at its layout position.
     */
    private SparseArray<Integer[]> viewMap = new SparseArray<>();
    private SparseArray<Integer[]> margins = new SparseArray<>();
    private FocuseEventCallback focuseEventCallback;

    public WindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init(){
        mDragger = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                Logger.d("WindowLayout", "tryCaptureView@" + child.getId());
                // Every child can be captured, and raising it makes the dragged window draw above
                // its siblings.
                child.bringToFront();

                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {

                int cnt = getChildCount();
                for(int i = 0; i < cnt; i++){
                    if(child == getChildAt(i)){
                        Logger.d("WindowLayout", "horizontal@" + i + "->" + left);
                    }
                }

                // No clamping on either axis, so a window can be dragged past the layout's edges.
                return left;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                viewMap.put(changedView.getId(), new Integer[]{left, top});
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }
        });
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        viewMap.remove(view.getId());
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        viewMap.clear();
    }

    @Override
    public void addView(View child, int position, ViewGroup.LayoutParams params) {
        // Any id the child already had is overwritten, since viewMap and margins are keyed by
        // these ids.
        child.setId(index);
        super.addView(child, position, params);
        // Params are read back after super.addView, which may have converted them to
        // RelativeLayout params, so the margins come from what the child actually holds.
        params = child.getLayoutParams();//as kept: other params are converted to RelativeLayout's, with margins

        Logger.d("WindowLayout", "addView@" + index + ": " + child.getLeft());

        if(params instanceof MarginLayoutParams){
            margins.put(index, new Integer[]{((MarginLayoutParams) params).leftMargin, ((MarginLayoutParams) params).topMargin});
        }

        index++;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean needIntercept = mDragger.shouldInterceptTouchEvent(ev);
        Logger.d("WindowLayout", "onInterceptTouchEvent -> " + needIntercept);
        return needIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d("WindowLayout", "onTouchEvent@" + event.getAction());
        mDragger.processTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);
        final float x = event.getX();
        final float y = event.getY();

        boolean isInside = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // findTopChildUnder picks the topmost child at the touch point, matching the
                // bringToFront order.
                View view = mDragger.findTopChildUnder((int) x, (int) y);
                if (view != null){
                    isInside = true;
                }
            } break;
        }

        // On ACTION_DOWN the layout claims the gesture only if a child lies under the finger, so
        // touches on empty space are not consumed here; every other action returns true.
        return action != MotionEvent.ACTION_DOWN || isInside;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int count = getChildCount();

        for(int i = 0; i < count; i++){
            View child = getChildAt(i);
            Integer[] location = viewMap.get(child.getId());
            if(location != null){

                Logger.d("WindowLayout", "onLayout@" + i + "->" + location[0] + "," + location[1]);
                // Read without a null check, so this relies on addView having recorded margins for
                // every id that has a stored position.
                Integer[] marginLoc = margins.get(child.getId());


                // Example: margin 20, width 100, stored left 50. RelativeLayout puts the child at
                // 20..120 and the offset moves it to 70..170. setLeft(50) widens it to 120, and
                // setRight(50 + 120 - 20 = 150) restores width 100 at 50..150; the top and bottom
                // steps work the same way.
                child.offsetLeftAndRight(location[0]);
                child.offsetTopAndBottom(location[1]);

                child.setLeft(location[0]);
                child.setRight(location[0] + child.getWidth() - marginLoc[0]);
                child.setTop(location[1]);
                child.setBottom(location[1] + child.getHeight() - marginLoc[1]);
            }
        }
    }

    public void setFocuseEventCallback(FocuseEventCallback callback){
        focuseEventCallback = callback;
    }
}
