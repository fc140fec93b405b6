package com.ss.berris.configs

import android.app.Activity
import android.graphics.Bitmap
import android.util.Base64
import android.widget.Toast
import com.ss.berries.R
import com.ss.berris.widget.ProgressDialog
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Makes a theme of the current look and uploads it to the theme store (Theme2, or Theme2Test for the test server):
 * files go to the ThemeFiles table (base64) and are kept under the app's files as the url the theme shows.
 */
class ThemeUploadHelper(private val activity: Activity, private val isTestServer: Boolean, private val minVersion: Int) {

    /** The current look as a theme's configs JSON, with [wallpaper]. */
    fun extractTheme(wallpaper: String?): String =
        JSONObject().put("configs", InternalConfigs(activity).exportTheme()).put("wallpaper", wallpaper ?: "").toString()

    fun bitmapToBytes(bm: Bitmap): ByteArray = ByteArrayOutputStream().also { bm.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()

    /** The screenshot as a compressed JPEG file; [then] gets its url. */
    fun compressScreenshot(bm: Bitmap, then: (String) -> Unit) {
        val f = File(activity.cacheDir, "shot_${System.currentTimeMillis()}.jpg")
        f.writeBytes(bitmapToBytes(bm))
        then("file://$f")
    }

    fun uploadCompressedFile(url: String, then: (String) -> Unit) {
        val f = File(url.removePrefix("file://"))
        uploadFile(activity.getString(R.string.theme_screenshot_uploading), "shot/" + f.name, f.readBytes(), then)
    }

    fun uploadFile(msg: String, path: String, bytes: ByteArray, then: (String) -> Unit) {
        val dialog = ProgressDialog.show(activity, msg, path)
        val obj = SaasFactory.getObject(activity, "ThemeFiles")
        obj.put("path", path)
        obj.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP))
        obj.save(callback(dialog) {
            val f = File(activity.filesDir, "themes/$path")
            f.parentFile?.mkdirs()
            f.writeBytes(bytes)
            then("file://$f")
        })
    }

    /** Adds the theme: its configs, screenshot and the original screenshot's url. */
    fun upload(configs: String, screenshot: String, originUrl: String) {
        val dialog = ProgressDialog.show(activity, activity.getString(R.string.theme_uploading), screenshot)
        val obj = SaasFactory.getObject(activity, if (isTestServer) "Theme2Test" else "Theme2")
        obj.put("cId", (System.currentTimeMillis() / 1000).toInt())
        obj.put("cPreview", screenshot)
        obj.put("cOrigin", originUrl)
        obj.put("cConfigs", configs)
        obj.put("cPackageName", "com.ss.aris")
        obj.put("cSubPackage", activity.packageName)
        obj.put("minVersion", minVersion)
        obj.save(callback(dialog) {
            Toast.makeText(activity, R.string.theme_uploaded, Toast.LENGTH_LONG).show()
            activity.finish()
        })
    }

    private fun callback(dialog: android.app.Dialog, done: () -> Unit) = object : ISucceedCallback {
        override fun onSucceed(key: String?) {
            dialog.dismiss()
            done()
        }

        override fun onFail(msg: String?) {
            dialog.dismiss()
            Toast.makeText(activity, msg ?: activity.getString(R.string.failed), Toast.LENGTH_LONG).show()
        }
    }
}
