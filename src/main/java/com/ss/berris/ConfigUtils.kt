/*
 * Describes a theme object as an Android Bundle by checking which capability interfaces it
 * implements, setting one bit in an integer "flag" for each and storing that interface's default
 * values under fixed keys. A reader checks "flag" to know which extras are present. A wallpaper
 * given as a drawable reference is decoded from the theme's resources, cached as a JPEG in the
 * app's files directory, and passed on as a file URI. The companion object holds the bit values
 * and key names.
 */
package com.ss.berris

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import indi.shinado.piping.bridge.IInstantRun
import indi.shinado.piping.bridge.INotification
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

class ConfigUtils {

    fun getBundle(context: Context, theme: Any?, pkg: String): Bundle {

        val bundle = Bundle()

        // Bits are OR-ed in as each interface matches, so a theme implementing ITexture and
        // IKeyboard gives 0x1 | 0x4 = 0x5.
        var flag = 0

        if (theme is ITexture) flag = flag or CONFIG_TEXTURE
        if (theme is ITextureAris) {
            flag = flag or CONFIG_TEXTURE_ARIS
            arrayOf(
                ColorType.BASE,
                ColorType.APP,
                ColorType.CONTACT,
                ColorType.PIPE,
                ColorType.THEME,
                ColorType.TERMINAL_BAR,
                ColorType.TERMINAL_BACKGROUND
            ).forEach {
                putTextColorExtra(bundle, theme, it)
            }
        }
        if (theme is ITextureSize) {
            flag = flag or CONFIG_TEXTURE_SIZE
            bundle.putInt(EXTRA_TEXT_SIZE, theme.getDefaultTextSize())
        }
        if (theme is IKeyboard) {
            flag = flag or CONFIG_KEYBOARD
            bundle.putInt(EXTRA_KEYBOARD_BACKGROUND, theme.getDefaultKeyboardBackground())
            bundle.putInt(EXTRA_KEYBOARD_TEXT_COLOR, theme.getDefaultKeyboardTextColor())
            bundle.putInt(EXTRA_KEYBOARD_STYLE, theme.getDefaultKeyboardStyle())
            // The V24 and V26 checks sit inside the IKeyboard branch, so their bits and extras
            // appear only when IKeyboard also holds.
            if (theme is IKeyboardV24) {
                flag = flag or CONFIG_KEYBOARD_V24
                bundle.putInt(EXTRA_KEYBOARD_BUTTON_COLOR, theme.getDefaultKeyboardButtonColor())
            }
            if (theme is IKeyboardV26) {
                flag = flag or CONFIG_KEYBOARD_V26
                bundle.putInt(EXTRA_KEYBOARD_METHOD, theme.getDefaultInputMethod())
            }
        }
        if (theme is INotification) flag = flag or CONFIG_FEED
        if (theme is IInstantRun) flag = flag or CONFIG_INSTANT_RUN
        if (theme is IIconic) flag = flag or CONFIG_ICON

        bundle.putInt("flag", flag)
        bundle.putString("pkg", pkg)
        if (theme is IWallpaper && theme.getDefaultWallpaper() != null) {

            try {
                val d = theme.getDefaultWallpaper()

                val id = Integer.parseInt(d!!.replace("drawable://", ""))
                val bitmap = BitmapFactory.decodeResource((theme as Activity).resources, id)
                bundle.putString("wallpaper", bitmapToFile(context, bitmap, pkg))
            } catch (e: Exception) {

            }
        }

        if (theme is IInstantRun) {
            // The runnable must be Serializable; otherwise the cast throws out of getBundle.
            bundle.putSerializable("instantRuns", theme.getInstantRunnable() as Serializable)
        }

        return bundle
    }

    private fun putTextColorExtra(bundle: Bundle, theme: ITextureAris, type: ColorType) {
        // The key is "textColor" followed by the ColorType's string form, so each type gets its
        // own key.
        bundle.putInt(EXTRA_TEXT_COLOR + type, theme.getDefaultTextColor(type))
    }

    @Throws(IOException::class)
    private fun bitmapToFile(context: Context, bm: Bitmap, pkg: String): String {
        //create a file to write bitmap data
        val f = File(context.filesDir.absolutePath, "$pkg.jpg")
        // The file is cached per package name; an existing file is returned without being
        // rewritten, even if the bitmap has changed.
        if (f.exists()) {
            return "file://$f"
        }

        //write the compressed bitmap into the file
        val fos = FileOutputStream(f)
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
        } catch (e: IOException) {
            // A partly written file is removed so a later call does not return it as a cached
            // result.
            f.delete()
            throw e
        } finally {
            fos.close()
        }

        return "file://$f"
    }

    companion object {
        /**
         * Each value is a distinct power of two, so the values combine in one integer without
         * overlapping.
         */
        val CONFIG_TEXTURE = 0x00000001
        val CONFIG_ICON = 0x00000002
        val CONFIG_KEYBOARD = 0x00000004
        val CONFIG_TEXTURE_ARIS = 0x00000008
        val CONFIG_TEXTURE_SIZE = 0x00000010
        val CONFIG_LOCK = 0x00000020
        val CONFIG_FEED = 0x00000040
        val CONFIG_KEYBOARD_V24 = 0x00000080
        val CONFIG_KEYBOARD_V26 = 0x00000100
        val CONFIG_INSTANT_RUN = 0x00000200


        val EXTRA_TEXT_COLOR = "textColor"
        val EXTRA_TEXT_SIZE = "textSize"
        val EXTRA_KEYBOARD_BACKGROUND = "keyboardBackgroundColor"
        val EXTRA_KEYBOARD_TEXT_COLOR = "keyboardTextColor"
        val EXTRA_KEYBOARD_BUTTON_COLOR = "keyboardButtonColor"
        val EXTRA_KEYBOARD_STYLE = "keyboardStyle"
        val EXTRA_KEYBOARD_METHOD = "keyboardMethod"
    }
}
