/*
 * Custom view that animates falling columns of characters. onSizeChanged creates one drop per
 * text-width column, each at a random row. Each onDraw paints a trail of eight random glyphs above
 * every drop with fading alpha, moves the drops down and schedules the next frame 80 ms later.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Random

/** "Matrix" rain: columns of random characters falling, each with a fading trail. */
class MatrixEffect(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GREEN
        textSize = 12 * resources.displayMetrics.density
    }
    private val random = Random()
    private var drops = IntArray(0)

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val rows = maxOf(1, (h / paint.textSize).toInt())
        drops = IntArray(maxOf(1, (w / paint.textSize).toInt())) { random.nextInt(rows) }
    }

    override fun onDraw(canvas: Canvas) {
        val size = paint.textSize
        val alpha = Color.alpha(paint.color)
        for (i in drops.indices) {
            for (j in 0 until TRAIL) {
                // Alpha fades down the trail from the head; a base of 255 gives 255, 223, 191 …
                // 31.
                paint.alpha = alpha * (TRAIL - j) / TRAIL
                canvas.drawText(CHARS[random.nextInt(CHARS.length)].toString(), i * size, (drops[i] - j) * size, paint)
            }
            // Once a drop is a full trail below the bottom edge, it has a 1-in-10 chance per frame
            // to restart at the top, so columns fall out of step.
            drops[i] = if (drops[i] * size > height + TRAIL * size && random.nextInt(10) == 0) 0 else drops[i] + 1
        }
        // Restores the base alpha so that the next frame's trail starts from the colour's own
        // alpha.
        paint.alpha = alpha
        postInvalidateDelayed(80)
    }

    private companion object {
        const val TRAIL = 8
        const val CHARS = "0123456789ABCDEFアイウエオカキクケコサシスセソ@#$%&*"
    }
}
