/*
 * Plays a repeatable fake encryption sequence. First a typed message, then a terminal console run,
 * then a blinking indicator and a button that restarts the whole sequence. The sequence starts
 * once, as soon as the view is inflated. Separately, the background CodingView is started, paused,
 * resumed and destroyed by the lifecycle overrides.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsPlugin
import com.ss.views.CodingTextView
import com.ss.views.TerminalConsoleView

class EncryptingPlugin(context: Context, console: Console, parent: ViewGroup?) : AbsPlugin(context, console, parent) {

    private lateinit var encryptTcv: TerminalConsoleView
    lateinit var bling: View
    lateinit var encryptBtn: View
    private lateinit var codingView: CodingView
    private lateinit var encryptingTv: CodingTextView

    override fun onCreateView(parent: ViewGroup): View {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_encrypting, parent, false)
        encryptTcv = view.findViewById(R.id.terminalConsoleView)
        bling = view.findViewById(R.id.bling)
        encryptBtn = view.findViewById(R.id.button)

        codingView = view.findViewById(R.id.codingTv)
        // The cast throws ClassCastException unless the console is an AdvanceConsole.
        codingView.setTypeface((mConsole as AdvanceConsole).typeface)
        encryptingTv = view.findViewById(R.id.encryptingTv)

        // This is the same view as encryptBtn; each click reruns the whole sequence from the
        // start.
        view.findViewById<View>(R.id.button).setOnClickListener {
            encrypt()
        }

        encrypt()

        return view
    }

    /**
     * Each stage starts in the completion callback of the previous one, so the button stays hidden
     * until the terminal run finishes. The views are reset first, so a rerun starts from empty
     * text.
     */
    private fun encrypt() {
        encryptBtn.visibility = View.GONE
        encryptingTv.visibility = View.VISIBLE
        encryptingTv.reset()
        encryptTcv.reset()
        encryptingTv.setTextAutoTyping(mContext.getString(R.string.message_encrypting)) {
            encryptingTv.visibility = View.GONE
            encryptTcv.start(true) {
                // The alpha goes from 1 to 0 over 500 ms and then reverses forever, so one full
                // fade out and back takes 1000 ms and never stops on its own.
                val blinkAnimation = AlphaAnimation(1.0f, 0.0f)
                blinkAnimation.interpolator = AccelerateInterpolator()
                blinkAnimation.duration = 500
                blinkAnimation.repeatMode = AlphaAnimation.REVERSE
                blinkAnimation.repeatCount = AlphaAnimation.INFINITE
                bling.startAnimation(blinkAnimation)
                encryptBtn.visibility = View.VISIBLE
            }
        }
    }

    override fun getTitle(): String = "system encryption"

    override fun onStart() {
        super.onStart()
        // The coding view is both started and resumed here, since onResume alone only resumes it.
        codingView.start()
        codingView.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        codingView.destroy()
    }

    override fun onPause() {
        super.onPause()
        codingView.pause()
    }

    override fun onResume() {
        super.onResume()
        codingView.resume()
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        // An alpha of 136 out of 255 leaves the background code about 53% opaque, behind the
        // full-colour message.
        codingView.setTextColor(ColorUtils.setAlphaComponent(color, 136))
        encryptingTv.setTextColor(color)
    }
}
