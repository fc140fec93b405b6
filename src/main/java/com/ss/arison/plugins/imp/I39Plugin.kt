/*
 * Animates a status panel whose rows, each a progress bar plus a number label inside
 * progress_group, first scale in one after another and then keep jumping to random values.
 * startAnimation(Boolean) picks the path. On start every row runs initAnimation, whose end hands
 * off to the random-value loop in startAnimation(ViewGroup). On resume, when animationFinished is
 * set, rows skip the scale-in and rejoin the loop directly. applyColor tints the images, the
 * labels and every bar with one color.
 */
package com.ss.arison.plugins.imp

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.common.Logger
import com.ss.views.RadiusHorizontalProgressLineView

import java.util.Random

class I39Plugin(context: Context, console: Console, parent: ViewGroup) : AbsStatusPlugin(context, console, parent) {

    override fun onCreateView(parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_plugin_39, parent, false)
    }

    override fun onStart() {
        super.onStart()
        startAnimation(true)
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag first stops a later onResume from starting a second loop on the same
        // rows, unless the flag is set again.
        if(animationFinished){
            animationFinished = false
            startAnimation(false)
        }

    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        contentView.findViewById<ImageView>(R.id.square).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<TextView>(R.id.core4).setTextColor(color)

        val group = contentView.findViewById<ViewGroup>(R.id.progress_group)
        for (i in 0 until group.childCount){
            val child = group.getChildAt(i)
            child.findViewById<RadiusHorizontalProgressLineView>(R.id.progressLineView).setBarColor(color)
            child.findViewById<TextView>(R.id.progressTv).setTextColor(color)
        }

        contentView.findViewById<TextView>(R.id.memoryLabel).setTextColor(color)
        contentView.findViewById<RadiusHorizontalProgressLineView>(R.id.memory_progressview).setBarColor(color)
        contentView.findViewById<TextView>(R.id.memory_tv).setTextColor(color)

        contentView.findViewById<ImageView>(R.id.bottom).setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    private fun startAnimation(init: Boolean){
        val group = contentView.findViewById<ViewGroup>(R.id.progress_group)
        for (i in 0 until group.childCount){
            val child = group.getChildAt(i) as ViewGroup
            // Each row's id is replaced by its index in the group.
            child.id = i
            if(init){
                initAnimation(child, i)
            }else{
                // Rows that skip the scale-in are made opaque here instead, since initAnimation is
                // what otherwise sets alpha.
                child.alpha = 1f
                startAnimation(child)
            }
        }
    }

    private fun initAnimation(view: ViewGroup, i: Int){
        view.scaleX = 0f
        view.scaleY = 0f
        view.alpha = 1f
        // The delay grows by 200 ms per row. With three rows, the 800 ms scale-ins start at 0, 200
        // and 400 ms, and each row's end starts its own value loop.
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(800)
            .setStartDelay(i * 200L)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    startAnimation(view)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
            .start()
    }

    private fun startAnimation(viewGroup: ViewGroup){
        // Child 0 must be the progress bar and child 1 the label, or these casts throw.
        val progressView = viewGroup.getChildAt(0) as RadiusHorizontalProgressLineView
        val textView = viewGroup.getChildAt(1) as TextView
        val random = Math.abs(Random().nextInt(100))
        // Steps from the bar's current progress to a target of 0 to 99 in 200 ms, for example from
        // 30 to 75, and writes each intermediate int to both the bar and the label.
        val animator = ValueAnimator.ofInt(progressView.progress, random).setDuration(200)
        animator.addUpdateListener{
            Logger.d("AllPluginPass", "animate")
            val p = it.animatedValue as Int
            progressView.progress = p
            textView.text = p.toString()
        }
        animator.addListener(object: Animator.AnimatorListener{

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Each end starts the next step, so the loop runs until a step ends while the
                // plugin is not visible.
                if(this@I39Plugin.isVisible) {
                    startAnimation(viewGroup)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        animator.start()
    }


}
