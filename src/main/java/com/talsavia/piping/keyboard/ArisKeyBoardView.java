/*
 * Paints every key itself: a rounded button or a drawable loaded from a style resource, then
 * either an icon tinted in the theme colour or a centred text label. The setters store colours,
 * typeface, icons and style, then call invalidateAllKeys so onDraw repaints with them. The style
 * value is either one of three built-in looks or a drawable resource id, and the theme key cycles
 * through the built-in looks. The type given to setPPKeyBoardType decides what getRightType
 * reports for the done key.
 */
package com.talsavia.piping.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

/**
 * The in-app keyboard drawn in the launcher's colours: buttons in the button colour (filled, outlined,
 * or glowing labels; or a style drawable), labels in the theme colour and typeface, icons per key code.
 */
@SuppressWarnings("deprecation")
public class ArisKeyBoardView extends KeyboardView {
    /**
     * Style values below this are built-in looks; any other value is treated as a drawable
     * resource id.
     */
    private static final int STYLES = 3;

    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private int themeColor = Color.BLACK;
    private int buttonColor = Color.BLACK;
    /**
     * Stored so that onDraw can paint it when no background drawable is set.
     */
    private int backgroundColor = Color.TRANSPARENT;
    private int style = 0;
    private Drawable keyDrawable;
    private SparseArray<Drawable> drawableMap = new SparseArray<>();
    private int type = 100;

    public ArisKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setThemeColor(int color) {
        themeColor = color;
        invalidateAllKeys();
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        invalidateAllKeys();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidateAllKeys();
    }

    /** icons drawn instead of labels, by key code */
    public void setDrawableMap(SparseArray<Drawable> map) {
        drawableMap = map == null ? new SparseArray<Drawable>() : map;
        invalidateAllKeys();
    }

    /** a built-in style (0 filled, 1 outlined, 2 glowing labels) or a drawable resource for the buttons */
    public void setKeyboardStyle(int style) {
        this.style = style;
        keyDrawable = null;
        // A value of 3 or more is loaded as a drawable. If loading throws, the style falls back to
        // 0 (filled) with no drawable.
        if (style >= STYLES) {
            try {
                keyDrawable = ContextCompat.getDrawable(getContext(), style);
            } catch (Exception e) {
                this.style = 0;
            }
        }
        invalidateAllKeys();
    }

    /** the keyboard and its kind: 100 letters, 101 symbols, 102 numbers */
    public void setPPKeyBoardType(Keyboard keyboard, int type) {
        this.type = type;
    }

    /** what the done key does: 14 run the input, 12 run it and hide the keyboard */
    public int getRightType() {
        return type == 102 ? 12 : 14;
    }

    /** the theme key switches to the next built-in style */
    public void updateThemeButtonClicked() {
        // Only acts while a built-in style is active, cycling 0 → 1 → 2 → 0.
        if (keyDrawable == null) setKeyboardStyle((style + 1) % STYLES);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so everything the keyboard shows comes from the loop below;
        // with no keyboard set, nothing is drawn.
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) return;
        if (getBackground() == null && backgroundColor != Color.TRANSPARENT) canvas.drawColor(backgroundColor);
        // Each side of a key shrinks by gap, so neighbouring buttons end up 4dp apart.
        float gap = 2 * density, radius = 4 * density;
        buttonPaint.setStyle(style == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        buttonPaint.setStrokeWidth(density);
        // The glow is a theme-coloured shadow around the label text. The other styles clear it
        // because textPaint keeps the shadow between draws.
        if (style == 2) textPaint.setShadowLayer(6 * density, 0, 0, themeColor);
        else textPaint.clearShadowLayer();
        for (Keyboard.Key key : keyboard.getKeys()) {
            rect.set(key.x + gap, key.y + gap, key.x + key.width - gap, key.y + key.height - gap);
            // Key positions are relative to the padded area, so the rectangle is shifted by the
            // padding.
            rect.offset(getPaddingLeft(), getPaddingTop());
            if (keyDrawable != null) {
                keyDrawable.setState(key.getCurrentDrawableState());
                keyDrawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                keyDrawable.draw(canvas);
            } else {
                buttonPaint.setColor(buttonColor);
                canvas.drawRoundRect(rect, radius, radius, buttonPaint);
            }
            // Lays a translucent white fill over a pressed key. The paint style is restored
            // afterwards because later keys reuse buttonPaint.
            if (key.pressed) {
                buttonPaint.setColor(0x40ffffff);
                buttonPaint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rect, radius, radius, buttonPaint);
                buttonPaint.setStyle(style == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
            }
            // An icon from the map, looked up by the key's first code, takes priority; otherwise
            // the key's own icon is used.
            Drawable icon = drawableMap.get(key.codes[0], key.icon);
            if (icon != null) {
                // The icon is a square half the key's shorter side, centred on the key. mutate
                // keeps the tint from reaching other users of the same drawable.
                int s = (int) (Math.min(rect.width(), rect.height()) / 2);
                int l = (int) rect.centerX() - s / 2, t = (int) rect.centerY() - s / 2;
                icon.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                icon.setBounds(l, t, l + s, t + s);
                icon.draw(canvas);
            } else if (key.label != null) {
                String label = key.label.toString();
                textPaint.setColor(themeColor);
                // Labels longer than one character are capped at 14dp and single characters at
                // 20dp, and both at 45% of the key height. At density 2, a key 36px high gives
                // min(16.2, 40) = 16.2px for a letter.
                textPaint.setTextSize(Math.min(rect.height() * 0.45f, (label.length() > 1 ? 14 : 20) * density));
                // Subtracting half of ascent plus descent centres the text's vertical extent on
                // the key's middle.
                canvas.drawText(label, rect.centerX(), rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
    }
}
