// Stand-in for Spotlight 1.x (not served): dims the activity except a circle around each target in turn, with its title and description.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.SimpleTarget;

public class Spotlight {
    private final Activity activity;
    private int overlayColor = 0xCC000000;
    private long duration = 1000L;
    private TimeInterpolator interpolator = new DecelerateInterpolator(2f);
    private SimpleTarget[] targets = new SimpleTarget[0];
    private OnSpotlightStateChangedListener listener;
    private boolean closedOnTouchedOutside;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closed) {
        closedOnTouchedOutside = closed;
        return this;
    }

    public void start() {
        if (targets.length == 0) return;
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        Overlay overlay = new Overlay();
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        if (listener != null) listener.onStarted();
    }

    private class Overlay extends FrameLayout {
        private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final LinearLayout texts;
        private final TextView title, description;
        private int index;

        Overlay() {
            super(activity);
            setWillNotDraw(false);
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            int pad = Math.round(24 * getResources().getDisplayMetrics().density);
            texts.setPadding(pad, pad, pad, pad);
            title = new TextView(activity);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            description = new TextView(activity);
            description.setTextColor(Color.WHITE);
            texts.addView(title);
            texts.addView(description);
            addView(texts);
            show();
        }

        private SimpleTarget target() {
            return targets[Math.min(index, targets.length - 1)];
        }

        private void show() {
            SimpleTarget t = target();
            title.setText(t.title);
            description.setText(t.description);
            int height = activity.getWindow().getDecorView().getHeight();
            boolean below = t.y < height / 2f;
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    below ? Gravity.TOP : Gravity.BOTTOM);
            if (below) lp.topMargin = (int) (t.y + t.radius);
            else lp.bottomMargin = (int) (height - t.y + t.radius);
            texts.setLayoutParams(lp);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(overlayColor);
            SimpleTarget t = target();
            // The hole is drawn at full size at once in this stub and is not animated when moving
            // between targets, whereas the library animates each target's circle opening and
            // closing.
            canvas.drawCircle(t.x, t.y, t.radius, hole);
            canvas.restoreToCount(layer);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_UP && index < targets.length) {
                SimpleTarget t = target();
                boolean inside = Math.hypot(e.getX() - t.x, e.getY() - t.y) <= t.radius;
                if (inside || closedOnTouchedOutside) next();
            }
            return true;
        }

        private void next() {
            if (++index < targets.length) {
                show();
                return;
            }
            animate().alpha(0f).setDuration(duration).setInterpolator(interpolator).withEndAction(() -> {
                ((ViewGroup) getParent()).removeView(this);
                if (listener != null) listener.onEnded();
            }).start();
        }
    }
}
