package com.ss.common.util.share

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

object ShareManager {

    /**
     * Sends text (and the image, if any) to the app given as "package;activity".
     * False when the app is missing, or the image is missing and that is not allowed.
     */
    fun share(context: Context, target: String?, text: String, bitmap: Bitmap?, allowInfoMissing: Boolean): Boolean {
        if (bitmap == null && !allowInfoMissing) return false
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text)
        intent.type = "text/plain"
        if (bitmap != null) {
            val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "share", text)
            if (path != null) {
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            } else if (!allowInfoMissing) return false
        }
        target?.split(";")?.takeIf { it.size == 2 }?.let { intent.component = ComponentName(it[0], it[1]) }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
