/*
 * Shows battery level as a progress line and a "BATTERY n%" label, spins two circle images in
 * opposite directions without end, and tints the images and text with one color. Each override
 * calls its superclass version first. It then finds its views by id in contentView on every call.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.views.ProgressLineView

class I38Plugin(
        context: Context,
        console: Console,
        parent: ViewGroup
) : AbsStatusPlugin(context, console, parent) {
    override fun onCreateView(parent: ViewGroup): View {
        // Passing false for attachToRoot returns the view without adding it to parent, while
        // parent still supplies its layout params.
        return LayoutInflater.from(context).inflate(R.layout.layout_plugin_38, parent, false)
    }

    override fun onBatteryPercentChanged(p: Int) {
        super.onBatteryPercentChanged(p)
        contentView.findViewById<ProgressLineView>(R.id.batteryProgressView).setProgress(p)
        // p is shown unclamped, so 42 gives "BATTERY 42%".
        contentView.findViewById<TextView>(R.id.batteryTv).text = "BATTERY $p%"
    }

    override fun onStart() {
        super.onStart()

        // These pivots are fractions of the view's own size, so 0.5 makes each ring turn about its
        // own center.
        val centerX = 0.5f
        val centerY = 0.5f
        var rotateAnimation = RotateAnimation(0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                centerX, Animation.RELATIVE_TO_SELF, centerY)
        // 8000 ms per full turn with a linear interpolator gives a steady 45 degrees per second.
        rotateAnimation.duration = 8000

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART

        contentView.findViewById<ImageView>(R.id.circle_f1).startAnimation(rotateAnimation)

        // A new animation is built because the first is still running on circle_f1; -360 turns
        // this ring the other way, at about 55 degrees per second (360 / 6.5 s).
        rotateAnimation = RotateAnimation(0f,
                -360f,
                Animation.RELATIVE_TO_SELF,
                centerX, Animation.RELATIVE_TO_SELF, centerY)
        rotateAnimation.duration = 6500

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART

        contentView.findViewById<ImageView>(R.id.circle_f2).startAnimation(rotateAnimation)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        contentView.findViewById<ProgressLineView>(R.id.batteryProgressView).setColor(color)
        contentView.findViewById<TextView>(R.id.batteryTv).setTextColor(color)

        // MULTIPLY scales each pixel by color, so white areas take exactly that color and dark
        // areas stay dark.
        contentView.findViewById<ImageView>(R.id.left).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.circle_base).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.circle_f1).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.circle_f2).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.right_bottom).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }
}
