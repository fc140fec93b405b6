// Stand-in for LuckyWheel (not served): a wheel of coloured sectors that spins to a random one and reports its index.
package com.bluehomestudio.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LuckyWheel extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path pointer = new Path();
    private float angle;
    private int selected;
    private LuckyRoundItemSelectedListener listener;

    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void addWheelItems(List<WheelItem> wheelItems) {
        items.addAll(wheelItems);
        invalidate();
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentSelectedItem() {
        return selected;
    }

    /** Spins several turns and stops with a random item under the pointer at the top. */
    public void startLuckyWheelWithRandomTarget() {
        if (items.isEmpty()) return;
        final int target = new Random().nextInt(items.size());
        float sweep = 360f / items.size();
        float end = (float) Math.floor(angle / 360f) * 360f + 360f * 5 + (360f - target * sweep) % 360f;
        ValueAnimator anim = ValueAnimator.ofFloat(angle, end).setDuration(4000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                selected = target;
                if (listener != null) listener.LuckyRoundItemSelected(target);
            }
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        if (n > 0) {
            float sweep = 360f / n;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            for (int i = 0; i < n; i++) {
                WheelItem item = items.get(i);
                float start = angle - 90 - sweep / 2 + i * sweep;
                paint.setColor(item.color);
                canvas.drawArc(oval, start, sweep, true, paint);
                double mid = Math.toRadians(start + sweep / 2);
                float x = cx + (float) Math.cos(mid) * r * 0.65f, y = cy + (float) Math.sin(mid) * r * 0.65f;
                if (item.bitmap != null) {
                    float s = r * 0.2f;
                    canvas.drawBitmap(item.bitmap, null, new RectF(x - s, y - s, x + s, y + s), null);
                } else if (item.text != null) {
                    paint.setColor(Color.BLACK);
                    paint.setTextSize(r * 0.12f);
                    canvas.drawText(item.text, x, y, paint);
                }
            }
        }
        pointer.reset();
        pointer.moveTo(cx - r * 0.08f, cy - r - r * 0.1f);
        pointer.lineTo(cx + r * 0.08f, cy - r - r * 0.1f);
        pointer.lineTo(cx, cy - r + r * 0.12f);
        pointer.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(pointer, paint);
    }
}
