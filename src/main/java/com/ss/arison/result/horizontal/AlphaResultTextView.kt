/*
 * Text view that paints a rounded box behind its text. When isFill is true, setup chooses a fill
 * in the colour at alpha 0x66 with white text. Otherwise it chooses a one-density stroke with the
 * text in the same colour.
 */
package com.ss.arison.result.horizontal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.results.IResultTextView

/** A result label on a translucent rounded box of the result colour (outlined when not an input/output). */
class AlphaResultTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = resources.displayMetrics.density }
    private val rect = RectF()

    fun setup(color: Int, isFill: Boolean, type: IResultTextView.Type) {
        paint.color = if (isFill) ColorUtils.setAlphaComponent(color, 0x66) else color
        paint.style = if (isFill) Paint.Style.FILL else Paint.Style.STROKE
        setTextColor(if (isFill) Color.WHITE else color)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The corner radius is four stroke widths and the box is inset by one; density 2 gives
        // radius 8 and a 2 px inset.
        val r = paint.strokeWidth * 4
        rect.set(paint.strokeWidth, paint.strokeWidth, width - paint.strokeWidth, height - paint.strokeWidth)
        canvas.drawRoundRect(rect, r, r, paint)
        // The box is drawn before super, so the text lands on top of it.
        super.onDraw(canvas)
    }
}
