/*
 * Decodes images on background threads and hands the bitmap, or a failure, back on the main
 * thread. loadImage queues each request on a pool of two worker threads, where decode picks the
 * source by the uri's prefix. displayImage builds on loadImage: it stamps the ImageView's tag with
 * the uri and sets the bitmap only while the tag still matches. One shared instance owns the pool
 * and the main-thread handler, so every caller shares those two threads.
 */
package com.ss.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors

// Loads images from http(s)://, file://, content://, drawable://<id or name> or a plain path, off the main thread
class WrapImageLoader private constructor() {

    interface OnImageLoadCallback {
        fun onImageLoaded(bm: Bitmap?)
        fun onFailed() {}
    }

    companion object {
        private val instance = WrapImageLoader()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * At most two decodes run at once; further requests wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private val handler = Handler(Looper.getMainLooper())

    fun loadImage(uri: String?, callback: OnImageLoadCallback?) {
        executor.execute {
            // Any exception from decoding, such as a bad URL, a network error or a missing file,
            // is logged and turned into a null bitmap.
            val bm = try {
                decode(uri)
            } catch (e: Exception) {
                Logger.d("WrapImageLoader", "failed: $uri, $e")
                null
            }
            // Posted to the main thread. A null bitmap, whether from an exception or from decode
            // itself, goes to onFailed, so onImageLoaded only receives a non-null bitmap from
            // here.
            handler.post { if (bm != null) callback?.onImageLoaded(bm) else callback?.onFailed() }
        }
    }

    @JvmOverloads
    fun displayImage(uri: String?, imageView: ImageView?, callback: OnImageLoadCallback? = null) {
        imageView ?: return
        imageView.tag = uri
        loadImage(uri, object : OnImageLoadCallback {
            override fun onImageLoaded(bm: Bitmap?) {
                // the view may have been rebound to another image meanwhile
                if (imageView.tag == uri) imageView.setImageBitmap(bm)
                callback?.onImageLoaded(bm)
            }

            override fun onFailed() {
                callback?.onFailed()
            }
        })
    }

    fun displayImage(uri: String?, placeholder: Int, imageView: ImageView?) {
        // A placeholder of 0 means none. The placeholder stays in place if the load fails, because
        // onFailed leaves the view alone.
        if (placeholder != 0) imageView?.setImageResource(placeholder)
        displayImage(uri, imageView)
    }

    private fun decode(uri: String?): Bitmap? {
        // A null or empty uri yields null, which ends in onFailed.
        if (uri.isNullOrEmpty()) return null
        val context = DefaultApplication.getInstance()
        return when {
            uri.startsWith("drawable://") -> {
                val name = uri.substring("drawable://".length)
                val id = name.toIntOrNull() ?: context.resources.getIdentifier(name, "drawable", context.packageName)
                BitmapFactory.decodeResource(context.resources, id)
            }
            uri.startsWith("file://") -> BitmapFactory.decodeFile(uri.substring("file://".length))
            uri.startsWith("/") -> BitmapFactory.decodeFile(uri)
            uri.startsWith("content://") || uri.startsWith("android.resource://") ->
                context.contentResolver.openInputStream(Uri.parse(uri)).use { BitmapFactory.decodeStream(it) }
            else -> URL(uri).openStream().use { BitmapFactory.decodeStream(it) }
        }
    }
}
