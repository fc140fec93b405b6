/*
 * A text view that replays a code string a few characters every 50 ms on the main looper,
 * appending them to a buffer and adding a newline each time the string wraps around. Once the
 * laid-out text reaches the view's line capacity, the head of the buffer is trimmed. start resets
 * the state and begins the loop. resume has effect only after start and before destroy.
 */
package com.ss.arison.pipes.coding

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import indi.shinado.piping.config.InputString

/** Types a code text out, [speed] characters per tick, over and over; the oldest lines scroll away. */
class CodingView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val tickHandler = Handler(Looper.getMainLooper())
    private val shown = StringBuilder()
    private var code = InputString.LOG
    private var speed = 2
    private var index = 0
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            val end = minOf(index + speed, code.length)
            shown.append(code, index, end)
            index = end
            if (index >= code.length) {
                index = 0
                shown.append('\n')
            }
            // Line capacity comes from the view height; 40 is used before layout gives a height.
            val max = if (height > 0 && lineHeight > 0) height / lineHeight else 40
            if ((layout?.lineCount ?: 0) >= max) {
                val nl = shown.indexOf("\n")
                // Drops the first line when it ends within 80 characters, or else the first 40
                // characters; for example, a 120-character unbroken head loses 40.
                shown.delete(0, if (nl in 0..79) nl + 1 else minOf(40, shown.length))
            }
            text = shown
            tickHandler.postDelayed(this, 50)
        }
    }

    @JvmOverloads
    fun start(text: String = InputString.LOG, speed: Int = 2) {
        // An empty text is replaced by a space, so each pass still types a character.
        code = text.ifEmpty { " " }
        this.speed = maxOf(1, speed)
        index = 0
        shown.setLength(0)
        running = true
        resume()
    }

    fun resume() {
        if (!running) return
        tickHandler.removeCallbacks(tick)
        tickHandler.post(tick)
    }

    fun pause() = tickHandler.removeCallbacks(tick)

    fun destroy() {
        running = false
        pause()
    }
}
