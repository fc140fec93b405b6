/*
 * Keeps the energy-efficient web view's context menu and adds one step: when the menu opens over
 * an image whose source is an inline base64 data URI, the payload is decoded into a bitmap held on
 * the view.
 */
package indi.shinado.piping.pipes.impl.action.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.util.Base64
import android.view.ContextMenu
import android.webkit.WebView

import com.ss.common.Logger

import indi.shinado.piping.pipes.impl.action.text.web.EnergyEfficiencyWebView

class ArisWebView(context: Context, attrs: AttributeSet): EnergyEfficiencyWebView(context, attrs) {


    private var bitmapOnHold: Bitmap? = null

    override fun onCreateContextMenu(menu: ContextMenu) {
        super.onCreateContextMenu(menu)

        val result: WebView.HitTestResult = this.hitTestResult
        Logger.d("ArisWebView", "create menu: ${result.type} -> ${result.extra}")

        when (result.type) {
            WebView.HitTestResult.IMAGE_TYPE -> {
                // inline data URI images: decode the base64 payload after the comma
                result.extra?.let {
                    // Only the text before the first comma is tested: "data:image/png;base64,AAAA"
                    // passes, while a non-base64 URI such as "data:image/svg+xml,<svg>" or any
                    // http image URL is skipped.
                    if(it.startsWith("data:image/") && it.substringBefore(",").endsWith(";base64")) {
                        val imgStr: String = it.substring(
                            IntRange(
                                it.indexOf(",") + 1,
                                it.length - 1
                            )
                        )
                        val decodedString: ByteArray = Base64.decode(imgStr, Base64.DEFAULT)
                        // BitmapFactory returns null when the bytes are not a decodable image, so
                        // bitmapOnHold can end up null even on this path.
                        bitmapOnHold = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    }
                }

            }
            else -> {
            }
        }
    }


}
