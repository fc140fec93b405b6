/*
 * Lets a user pick a screenshot, preview it, then compress and upload it together with the current
 * wallpaper and theme data through ThemeUploadHelper. onCreate works out a minimum app version
 * from the current InternalConfigs and shows it. It then wires btn_start through three stages,
 * each replacing the previous click handler. The first stage requests storage permissions, and a
 * grant in onRequestPermissionsResult opens the image picker. Picking an image switches the button
 * to compress, and a successful load of the compressed image switches it to the final upload.
 * onActivityResult must pass the picker result to the shared imagePicker, or the picker callback
 * never runs.
 */
package com.ss.berris.themes

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.ss.berries.R
import com.ss.berris.configs.ThemeUploadHelper
import com.ss.berris.impl.BerrisPreference
import com.ss.common.WrapImageLoader
import com.ss.common.base.AppThemeHelper
import com.ss.common.base.BaseActivity

import com.ss.utils.BitmapUtil

import dimension.DimensionHelper

import indi.shinado.piping.config.InternalConfigs

class UploadThemeActivity: BaseActivity() {

    /**
     * Created in onCreate and then used by onActivityResult and onRequestPermissionsResult, so
     * those callbacks depend on onCreate having run first.
     */
    private lateinit var imagePicker: ImagePicker
    lateinit var themeUploadHelper: ThemeUploadHelper
    /**
     * Read from the launching intent. If the extra is missing, it defaults to true, so the test
     * server is used.
     */
    private var isTestServer: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppThemeHelper.immerseDark(this)

        setContentView(R.layout.fragment_upload_themes)

        val configs = InternalConfigs(this)
        // Each check below overwrites minVersion instead of taking a maximum. The checks are
        // ordered by rising value, so the last one that matches wins. For example, consoleWidgetId
        // > 0 gives 552 whatever the earlier checks set.
        var minVersion = 340

        // minimum app version required by the features the current setup uses
        if (configs.isSideFolderEnabled != resources.getBoolean(com.ss.views.R.bool.df_isSideFolderEnabled)) {
            minVersion = 342
        }

        val startItems = configs.startUpItems
        if (startItems.isNotEmpty())
            minVersion = 344

        if (configs.resultView >= 3) {
            minVersion = 430
        }

        if (configs.consoleStyle >= 3) {
            minVersion = 436
        }

        if (configs.consoleIdeStyle >= 1) {
            minVersion = 438
        }

        if (configs.widgetId > 0) {
            minVersion = 438
        }

        if (configs.consoleWidgetId > 0) {
            minVersion = 552
        }

        // This is the only real maximum. For example, a themeVer of 500 against 438 gives 500,
        // while 300 leaves 438 unchanged.
        val themeVer = DimensionHelper.getThemeVersion(this, startItems)
        if (themeVer > minVersion) {
            minVersion = themeVer
        }

        isTestServer = intent.getBooleanExtra("isTestServer", true)
        findViewById<TextView>(R.id.titleTv).text = if (isTestServer) "TEST SERVER" else "PRODUCTION"
        findViewById<TextView>(R.id.versionTv).text = "MIN VERSION: " + minVersion

        val preference = BerrisPreference(this)
        val wpp = preference.getWallpaper(packageName)

        themeUploadHelper = ThemeUploadHelper(this, isTestServer, minVersion)

        if (wpp?.startsWith("file://") == true) {
            WrapImageLoader.getInstance().displayImage(wpp, findViewById(R.id.wallpaper))
            WrapImageLoader.getInstance().displayImage(wpp, findViewById(R.id.wallpaper_original))
        }

        imagePicker = ImagePicker(this)
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
        imagePicker.setImagePickerCallback(object : ImagePickerCallback {
            override fun onImagesChosen(images: MutableList<ChosenImage>?) {
                if (images?.isNotEmpty() == true) {
                    // Only the first chosen image is used. A null or empty path is ignored and the
                    // button stays in its permission stage.
                    images[0].originalPath?.takeIf { it.isNotEmpty() }?.let {
                        var uri = it
                        if (!uri.contains("://")) {
                            uri = "file://$uri"
                        }

                        WrapImageLoader.getInstance().loadImage(uri, object : WrapImageLoader.OnImageLoadCallback {
                            override fun onFailed() {
                            }

                            override fun onImageLoaded(bm: Bitmap?) {
                                if (bm != null) {
                                    // This compares the image's height/width ratio with 1124/554,
                                    // which is about 2.029. A 1080x2400 image gives 2.222 - 2.029
                                    // ≈ 0.19, which is above 0.06, so it is cropped to 554x1124. A
                                    // 1080x2160 image gives about -0.03 and is kept as is.
                                    val diff = bm.height.toFloat() / bm.width - 1124f / 554
                                    log("diff: $diff")
                                    Toast.makeText(this@UploadThemeActivity, "Ratio diff: $diff", Toast.LENGTH_LONG).show()
                                    val newBm = if (diff > 0.06f) {
                                        BitmapUtil.crop(bm, 554, 1124, 0f, 0f, Gravity.NO_GRAVITY)
                                    } else bm

                                    findViewById<ImageView>(R.id.screenshot).setImageBitmap(newBm)
                                }
                            }
                        })

                        // From here on, taps compress the preview instead of requesting
                        // permissions again.
                        findViewById<TextView>(R.id.btn_start).text = "COMPRESS IMAGE"
                        findViewById<TextView>(R.id.btn_start).setOnClickListener {
                            // The rendered screenshot_group view is captured, not the loaded
                            // bitmap, so anything overlaid in that group is included.
                            val bitmap = getBitmapFromView(findViewById(R.id.screenshot_group))
                            themeUploadHelper.compressScreenshot(bitmap) { originUrl ->
                                log("tinify: $originUrl")
                                findViewById<TextView>(R.id.btn_start).text = "UPLOAD"
                                // The button stays disabled while the compressed image loads into
                                // the phone view. Both load callbacks below re-enable it.
                                findViewById<TextView>(R.id.btn_start).isEnabled = false
                                findViewById<ImageView>(R.id.screenshot).visibility = View.GONE
                                WrapImageLoader.getInstance().displayImage(originUrl,
                                        findViewById(R.id.phone),
                                        object : WrapImageLoader.OnImageLoadCallback {
                                            // On failure the compress stage is restored, so the
                                            // user can retry with the same preview.
                                            override fun onFailed() {
                                                Toast.makeText(this@UploadThemeActivity, R.string.failed, Toast.LENGTH_LONG).show()
                                                findViewById<TextView>(R.id.btn_start).text = "COMPRESS IMAGE"
                                                findViewById<ImageView>(R.id.screenshot).visibility = View.VISIBLE
                                                findViewById<TextView>(R.id.btn_start).isEnabled = true
                                            }

                                            override fun onImageLoaded(bm: Bitmap?) {
                                                if (bm == null) return
                                                findViewById<TextView>(R.id.text_image_compressed).visibility = View.VISIBLE

                                                findViewById<TextView>(R.id.btn_start).isEnabled = true
                                                // This third handler replaces the compress handler,
                                                // so later taps upload instead of compressing again.
                                                findViewById<TextView>(R.id.btn_start).setOnClickListener {

                                                    // The loaded compressed image is halved in each
                                                    // dimension and compressed once more before upload.
                                                    // For example, 1108x2248 becomes 554x1124.
                                                    val scaled = Bitmap.createScaledBitmap(bm, bm.width / 2, bm.height / 2, true)
                                                    themeUploadHelper.compressScreenshot(scaled) {
                                                        // uploadCompressedFile returns the screenshot path,
                                                        // which is passed to the final upload together with
                                                        // the earlier originUrl.
                                                        themeUploadHelper.uploadCompressedFile(it) { screenshotPath ->
                                                            if (wpp?.startsWith("file://") == true) {
                                                                //upload wallpaper
                                                                val wallpaperGroup = findViewById<View>(if (findViewById<CheckBox>(R.id.cb_ues_original_wpp).isChecked) R.id.wallpaper_original else R.id.wallpaper)
                                                                // The checkbox picks which wallpaper view is
                                                                // captured: the original one or the other one.
                                                                val wallpaper = getBitmapFromView(wallpaperGroup)

                                                                val msg = getString(com.ss.arison.R.string.theme_wallpaper_uploading)

                                                                // The timestamp-based name gives each wallpaper
                                                                // upload its own target path under wpp/.
                                                                val wppTargetPath = "wpp/" + System.currentTimeMillis() + ".jpg"
                                                                val bytes = themeUploadHelper.bitmapToBytes(wallpaper)
                                                                // The theme upload waits for this callback, so
                                                                // extractTheme receives the uploaded wallpaper URL
                                                                // instead of the local file path.
                                                                themeUploadHelper.uploadFile(msg, wppTargetPath, bytes) { wppUrl ->
                                                                    themeUploadHelper.upload(themeUploadHelper.extractTheme(wppUrl), screenshotPath, originUrl)
                                                                }
                                                            } else {
                                                                // A wallpaper that is not a local file, or is null,
                                                                // is passed to extractTheme unchanged without being
                                                                // uploaded.
                                                                themeUploadHelper.upload(themeUploadHelper.extractTheme(wpp), screenshotPath, originUrl)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                )
                            }
                        }
                    }
                }
            }

            override fun onError(message: String?) {
            }
        })

        // This is the first stage. The request code 1028 must match the one checked in
        // onRequestPermissionsResult.
        findViewById<TextView>(R.id.btn_start).setOnClickListener {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1028)
        }
    }

    fun getBitmapFromView(view: View): Bitmap {
        // The view's current width and height are used, so it must already be laid out.
        // Bitmap.createBitmap throws on a zero size.
        val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)
        return returnedBitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only picker results are passed on. imagePicker.submit then invokes the
        // ImagePickerCallback set in onCreate.
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            imagePicker.submit(data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The picker opens only if every returned entry is PERMISSION_GRANTED and the request code
        // is 1028.
        var success = true
        grantResults.forEach {
            success = success && it == PackageManager.PERMISSION_GRANTED
        }

        if (success && requestCode == 1028) {
            imagePicker.pickImage()
        }
    }
}
