// Stand-in for advrecyclerview's OnAnimationEndListener (not served): an animator listener that only acts at the end.
package com.h6ah4i.android.widget.advrecyclerview.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class OnAnimationEndListener extends AnimatorListenerAdapter {
    @Override
    public abstract void onAnimationEnd(Animator animation);
}
