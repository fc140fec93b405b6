package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import com.ss.common.WrapImageLoader

class ImagePlugin(context: Context, console: Console, parent: ViewGroup, val drawable: String) :
    AbsPlugin
    (context, console, parent) {

    constructor(context: Context, console: Console, parent: ViewGroup, drawableId: Int): this(context, console, parent, "drawable://$drawableId")

    // Set only in onCreateView, so displayImage and zoomIn need that call to have happened first.
    lateinit var imageView: ImageView

    override fun onCreateView(parent: ViewGroup): View {
        imageView = LayoutInflater.from(mContext).inflate(R.layout.layout_image_plugin, parent, false)
            as ImageView

        displayImage(drawable)

        return imageView
    }

    private fun displayImage(drawable: String) {
        if(drawable.startsWith("drawable://")) {
            // either a numeric resource id or a drawable resource name
            var resId: Int
            try{
                resId = drawable.replace("drawable://", "").toInt()
            }catch (e: Exception){
                resId = getDrawableResourceId(drawable.replace("drawable://", ""))
            }

            imageView.setImageResource(resId)
        }else {
            WrapImageLoader.getInstance().displayImage(drawable, imageView)
        }
    }

    private fun getDrawableResourceId(resName: String): Int {
        return try {
            // getIdentifier returns 0 when no drawable has that name; -1 comes back only if the
            // call throws.
            mContext.resources.getIdentifier(resName, "drawable", mContext.packageName)
        }catch (e: Exception){
            -1
        }
    }

    fun zoomIn(drawable: String, then: () -> Unit) {
        // Scales from 1x to 15x about the view's top-left corner over 2 s, speeding up. The new
        // image is shown and then() is called only when the animation ends.
        val scaleAnimation = ScaleAnimation(1f, 15f, 1f, 15f)
        scaleAnimation.duration = 2000
        scaleAnimation.interpolator = AccelerateInterpolator()
        scaleAnimation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                displayImage(drawable)
                then()
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        imageView.startAnimation(scaleAnimation)
    }

}
