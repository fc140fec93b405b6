package com.ss.berris.home

import android.content.Context
import android.graphics.Bitmap
import com.ss.common.WrapImageLoader

/** Loads a bitmap of a url off the main thread, answering on it (null when it fails). */
class GlideHelper private constructor() {

    fun loadImageBitmap(url: String, callback: (Bitmap?) -> Unit) =
        WrapImageLoader.getInstance().loadImage(url, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bm: Bitmap?) = callback(bm)
            override fun onFailed() = callback(null)
        })

    companion object {
        private val instance = GlideHelper()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
