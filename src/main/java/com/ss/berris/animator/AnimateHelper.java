/*
 * Animates views between positions and sizes with a 300 ms ChangeBounds transition over a root
 * ViewGroup. Each method first gives a view its starting layout params, taken from another view's
 * on-screen location and size. It then posts a 50 ms delayed task that begins the transition on
 * root and applies the end params, so the transition sees both states. Screen coordinates are
 * written straight into left and top margins.
 */
package com.ss.berris.animator;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

public class AnimateHelper {

    private static final String TAG = "AnimateHelper";

    /**
     * Grows `from` to `to`'s width, height and screen position, then hides root and puts `from`'s
     * earlier params back once the transition ends.
     */
    public static void animateOut(final ViewGroup root, final View from, final View to) {
        final ViewGroup.LayoutParams lp = from.getLayoutParams();
        final ViewGroup.LayoutParams toLp = to.getLayoutParams();
        ViewGroup.LayoutParams tlp = null;
        try {
            // Copies the params through the class's constructor that takes a plain
            // ViewGroup.LayoutParams before lp is changed. That constructor keeps only width and
            // height, so the margins are copied by hand. If reflection fails, tlp stays null and
            // the restore step is skipped.
            tlp = lp.getClass().getConstructor(ViewGroup.LayoutParams.class).newInstance(lp);

            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) tlp).leftMargin = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
                ((ViewGroup.MarginLayoutParams) tlp).rightMargin = ((ViewGroup.MarginLayoutParams) lp).rightMargin;
                ((ViewGroup.MarginLayoutParams) tlp).topMargin = ((ViewGroup.MarginLayoutParams) lp).topMargin;
                ((ViewGroup.MarginLayoutParams) tlp).bottomMargin = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        int[] location = new int[2];
        to.getLocationOnScreen(location);

        // lp is the live params object of `from`, so these writes change it in place before the
        // transition starts. Calling setLayoutParams inside the task then triggers the animated
        // layout.
        lp.width = toLp.width;
        lp.height = toLp.height;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = location[0];
            ((ViewGroup.MarginLayoutParams) lp).topMargin = location[1];
        }


        final ViewGroup.LayoutParams fp = tlp;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitionSet transitionSet = new TransitionSet()
                        .addTransition(new ChangeBounds());
                transitionSet.setDuration(300);

                TransitionManager.beginDelayedTransition(root, transitionSet);
                from.setLayoutParams(lp);

                // The 300 ms delay matches the transition duration, so root is hidden only after
                // the animation has run.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        root.setVisibility(View.GONE);
                        if (fp != null) {
                            from.setLayoutParams(fp);
                        }
                    }
                }, 300);

            }
        }, 50);

    }

    /**
     * Places `to` at `view`'s size and screen position, then animates it back to the params it had
     * on entry. Returns without animating if lp's class lacks an (int, int) constructor or the new
     * object is not MarginLayoutParams.
     */
    public static void animate(final ViewGroup root, View view, final View to) {
        final ViewGroup.LayoutParams lp = to.getLayoutParams();
        ViewGroup.MarginLayoutParams tlp = null;
        try {
            tlp = (ViewGroup.MarginLayoutParams)lp.getClass().getConstructor(int.class, int.class)
                    .newInstance(view.getWidth(), view.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        tlp.leftMargin = location[0];
        tlp.topMargin = location[1];

        to.setLayoutParams(tlp);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitionSet transitionSet = new TransitionSet()
                        .addTransition(new ChangeBounds());
                transitionSet.setDuration(300);

                TransitionManager.beginDelayedTransition(root, transitionSet);
                to.setLayoutParams(lp);
            }
        }, 50);
    }


    /**
     * Works the other way round: `to` starts over `view`, then animates to the given width and
     * height. Margins are read in the order left, right, top, bottom. The cast throws unless `to`
     * has RelativeLayout.LayoutParams.
     */
    public static void animate(final ViewGroup root, View view, final View to, int width, int height, int[] margins) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) to.getLayoutParams();
        final RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(width, height);
        tlp.leftMargin = margins[0];
        tlp.rightMargin = margins[1];
        tlp.topMargin = margins[2];
        tlp.bottomMargin = margins[3];

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        lp.topMargin = location[1];
        lp.leftMargin = location[0];
        lp.width = view.getWidth();
        lp.height = view.getHeight();

        // lp is changed in place and is not restored afterwards; tlp is the end state.
        to.setLayoutParams(lp);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitionSet transitionSet = new TransitionSet()
                        .addTransition(new ChangeBounds());
                transitionSet.setDuration(300);

                TransitionManager.beginDelayedTransition(root, transitionSet);
                to.setLayoutParams(tlp);
            }
        }, 50);
    }
}
