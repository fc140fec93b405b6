/*
 * Draws a five-bar loading animation. Five rectangular sprites are created with staggered start
 * delays and laid out side by side across a square taken from the bounds. Each bar then repeatedly
 * stretches vertically from 40% to full height and back.
 */
package com.ss.common.view.spin.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.ss.common.view.spin.animation.SpriteAnimatorBuilder;
import com.ss.common.view.spin.sprite.RectSprite;
import com.ss.common.view.spin.sprite.Sprite;
import com.ss.common.view.spin.sprite.SpriteContainer;

public class Wave extends SpriteContainer {

    @Override
    public Sprite[] onCreateChild() {
        Sprite[] children = new Wave.WaveItem[5];
        for (int i = 0; i < children.length; i++) {
            children[i] = new Wave.WaveItem();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Delays step 100 ms per bar, so bar 4 starts 400 ms after bar 0 within the 1200
                // ms cycle. The base offset differs by platform version.
                children[i].setAnimationDelay(600 + 100 * i);
            } else {
                children[i].setAnimationDelay(-1200 + 100 * i);
            }

        }
        return children;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        bounds = clipSquare(bounds);

        // For a 100 px wide square with five children: step is 20, lineHeight 20, gap 4 and
        // lineWidth 12. Bar i therefore spans x = left+20i+4 to left+20i+16 at full height.
        int step = bounds.width() / getChildCount();
        int lineHeight = bounds.width() / 5;
        int gap = step / 5;
        int lineWidth = lineHeight * 3 / 5;

        for (int i = 0; i < getChildCount(); i++) {
            Sprite child = getChildAt(i);
            int left = bounds.left + step * i + gap;
            int top = bounds.top;
            int right = left + lineWidth;
            int bottom = bounds.bottom;
            child.setDrawBounds(left, top, right, bottom);
        }
    }

    private class WaveItem extends RectSprite {
        WaveItem() {
            setScaleY(0.4f);
        }

        @Override
        public ValueAnimator onCreateAnimation() {
            // Keyframes: the bar grows from 0.4 to full height in the first 20% of the cycle,
            // shrinks back to 0.4 by 40%, then rests there until the cycle ends.
            float fractions[] = {0f, 0.2f, 0.4f, 1f};
            return new SpriteAnimatorBuilder(this)
                    .scaleY(fractions, 0.4f, 1f, 0.4f, 0.4f)
                    .duration(1200)
                    .easeInOut(fractions)
                    .build();
        }
    }

}
