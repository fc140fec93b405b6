/*
 * Custom view that draws a battery: a stroked body, a filled cap on the right a tenth of the width
 * wide, and a fill bar whose width follows the percent, clamped to 0–100. The setters only store
 * the value and invalidate.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A battery outline filled to the percent. */
class BatteryView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val stroke = resources.displayMetrics.density * 2
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = stroke }
    private var percent = 0

    fun setPercent(percent: Int) {
        this.percent = percent.coerceIn(0, 100)
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val cap = w / 10
        paint.style = Paint.Style.STROKE
        canvas.drawRect(stroke, stroke, w - cap - stroke, h - stroke, paint)
        paint.style = Paint.Style.FILL
        canvas.drawRect(w - cap - stroke, h / 3, w, h * 2 / 3, paint)
        // The fill is the inner body width times the percent; for example, w 100 and stroke 2 give
        // (100 - 10 - 8) * 50 / 100 = 41 at 50%.
        canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + (w - cap - stroke * 4) * percent / 100, h - stroke * 2, paint)
    }
}
