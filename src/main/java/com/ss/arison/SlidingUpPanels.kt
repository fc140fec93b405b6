package com.ss.arison

import android.os.SystemClock
import android.view.MotionEvent
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/** Ends the panel's own handling of the current touch (it went to an app menu or a dragged icon). */
fun SlidingUpPanelLayout.release() {
    val now = SystemClock.uptimeMillis()
    val cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
    dispatchTouchEvent(cancel)
    cancel.recycle()
}
