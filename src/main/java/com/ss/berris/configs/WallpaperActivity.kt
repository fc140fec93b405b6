/*
 * Lets the user set the wallpaper as a solid color from a color-picker dialog, as an image file
 * from device storage, or through the system's wallpaper chooser. selectWallpaper opens a choice
 * dialog whose buttons depend on DimensionHelper.useSystemWallpaper(). The image route runs
 * through a storage-permission request, then the image picker, whose result returns through
 * onActivityResult. The color and image routes both store the choice per package in
 * BerrisPreference and post a WallpaperSelectedEvent on the EventBus, so listeners elsewhere react
 * without direct calls. onCreate must run first, since it sets up the preference, package name and
 * picker that every later step uses.
 */
package com.ss.berris.configs

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.kbeanie.multipicker.core.ImagePickerImpl
import com.ss.aris.open.console.functionality.ISelectWallpaper
import com.ss.arison.configs.WallpaperSelectedEvent
import com.ss.berris.analystics.Analystics
import com.ss.berris.home.BaseHome
import com.ss.berris.home.BerrisContextThemeWrapper
import com.ss.berris.impl.BerrisPreference
import com.ss.common.base.BaseActivity
import dimension.DimensionHelper
import org.greenrobot.eventbus.EventBus

open class WallpaperActivity : BaseActivity(), ISelectWallpaper {
    lateinit var bPref: BerrisPreference

    /**
     * Key under which the wallpaper value is stored and read; set to this app's package name in
     * onCreate.
     */
    lateinit var currentPkg: String

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * request made by pickImage.
     */
    val MY_PERMISSIONS_REQUEST = 1203

    /**
     * Called on each color change while the color dialog is open; empty here so subclasses can
     * show a live preview.
     */
    open fun previewWallpaperColor(color: Int) {
    }

    /**
     * Called whenever the color dialog is dismissed, whether by OK, cancel or otherwise, so a
     * subclass can end its preview.
     */
    open fun finishPreviewWallpaperColor() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bPref = BerrisPreference(this)
        currentPkg = packageName
        // Created here because onActivityResult submits results to this picker, and a lateinit
        // read before assignment would throw.
        imagePicker = ImagePicker(this)
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
    }

    override fun selectWallpaper() {
        chooseWallpaper()
    }

    private fun pickColor() {
        var selectedColor = -1
        try {
            val wp = bPref.getWallpaper(currentPkg)
            if (null != wp) {
                selectedColor = wp.toInt()
            }
        } catch (e: Exception) {
        }

        try {
            val builder = ColorPickerDialogBuilder
                .with(this)
                .initialColor(selectedColor)
                .setOnColorChangedListener {
                    previewWallpaperColor(it)
                }
                .setNegativeButton(com.ss.arison.R.string.cancel
                ) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(
                    com.ss.arison.R.string.ok
                ) { d, lastSelectedColor, _ ->
                    bPref.setWallpaper(currentPkg, "$lastSelectedColor")
                    EventBus.getDefault().post(WallpaperSelectedEvent("$lastSelectedColor"))
                    d.dismiss()
                }

            val d = builder.build()
            d.show()
            // Registered after show so that every way of closing the dialog ends the preview.
            d.setOnDismissListener { finishPreviewWallpaperColor() }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show()
        }
    }

    lateinit var imagePicker: ImagePickerImpl

    private fun doPickImage() {
        imagePicker.setImagePickerCallback(object : ImagePickerCallback {
            override fun onError(message: String?) {
                Toast.makeText(this@WallpaperActivity, "Failed", Toast.LENGTH_SHORT).show()
            }

            override fun onImagesChosen(img: MutableList<ChosenImage>?) {
                // True only for a non-null, non-empty list; only the first chosen image is used.
                if (img?.isNullOrEmpty() == false) {
                    val path = img[0].originalPath
                    if (path?.isNullOrEmpty() == false) {
                        val newPath = if (path.contains("://")) path else {
                            "file://$path"
                        }
                        bPref.setWallpaper(currentPkg, newPath)
                        EventBus.getDefault()
                            .post(WallpaperSelectedEvent(newPath))
                    }

                }
            }

        })
        // Repeated before each pick, alongside the fresh callback, so every request uses the same
        // picker settings.
        imagePicker.shouldGenerateMetadata(false)
        imagePicker.shouldGenerateThumbnails(false)
        (imagePicker as ImagePicker).pickImage()
    }

    private fun chooseSystemWallpaper() {
        startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SET_WALLPAPER),
                "Select Wallpaper"
            )
        )
    }

    private fun chooseWallpaper() {
        // Chooses between two dialog layouts: one offers the system chooser, the other a file
        // pick; both also offer a color. Analytics is reported only in this branch.
        if (DimensionHelper.useSystemWallpaper()) {
            Analystics.report(this, "wpp", "select")
            // A BaseHome host builds the dialog on a BerrisContextThemeWrapper carrying the style;
            // any other host passes the style to the builder directly.
            val dialog = (if (this is BaseHome) AlertDialog.Builder(
                BerrisContextThemeWrapper(
                    this,
                    com.ss.views.R.style.MGDialog
                )
            ) else AlertDialog.Builder(
                this,
                com.ss.views.R.style.MGDialog
            ))
                .setView(com.ss.berries.R.layout.dialog_choose_system_wallpaper)
                .show()

            // Buttons are looked up after show, because the view is inflated only then; the safe
            // call skips any button the layout lacks.
            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_system)?.apply {
                setOnClickListener {
                    chooseSystemWallpaper()
                    dialog.dismiss()
                }
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_plate)?.apply {
                setOnClickListener {
                    pickColor()
                    dialog.dismiss()
                }
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_dismiss)?.apply {
                setOnClickListener {
                    dialog.dismiss()
                }
            }
        } else {
            val dialog = (if (this is BaseHome) AlertDialog.Builder(
                BerrisContextThemeWrapper(
                    this,
                    com.ss.views.R.style.MGDialog
                )
            ) else AlertDialog.Builder(
                this,
                com.ss.views.R.style.MGDialog
            ))
                .setView(com.ss.berries.R.layout.dialog_choose_wallpaper)
                .show()

            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_file)?.apply {
                setOnClickListener {
                    pickImage()
                    dialog.dismiss()
                }
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_from_plate)?.apply {
                setOnClickListener {
                    pickColor()
                    dialog.dismiss()
                }
            }
            dialog.findViewById<View>(com.ss.berries.R.id.btn_dismiss)?.apply {
                setOnClickListener {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Picking starts here rather than in doPickImage; the picker opens only once the permission
     * callback reports both permissions granted.
     */
    private fun pickImage() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            MY_PERMISSIONS_REQUEST
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The size check matches the two permissions requested; on denial or an empty result
        // nothing happens and no message is shown.
        if (requestCode == MY_PERMISSIONS_REQUEST &&
            grantResults.size == 2 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {
            doPickImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the image picker's activity
        if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            // Hands the returned intent to the picker, which then calls the callback set in
            // doPickImage.
            imagePicker.submit(data)
        }
    }
}
