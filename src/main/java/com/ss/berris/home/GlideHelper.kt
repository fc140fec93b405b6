package com.ss.berris.home

import android.content.Context
import android.graphics.Bitmap
import com.ss.common.WrapImageLoader

/** Loads an image (url, file, drawable://) as a bitmap; null when it cannot be read. */
object GlideHelper {
    fun getInstance(context: Context) = this

    fun loadImageBitmap(uri: String?, then: (Bitmap?) -> Unit) =
        WrapImageLoader.getInstance().loadImage(uri, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bm: Bitmap?) = then(bm)
            override fun onFailed() = then(null)
        })
}
