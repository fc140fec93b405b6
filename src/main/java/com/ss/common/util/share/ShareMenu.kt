/*
 * Shows a dialog of share buttons, each sending the share text and an optional image to one app
 * through ShareManager. The setters return the menu so they can be chained before show(). A click
 * takes the button's tag as a platform key, finds the package in nameMap, tags a link with that
 * platform, and shares either the builder's values or the interceptor's values for that platform.
 * The hasShown flag, cleared on dismiss, keeps a second dialog from opening over the first.
 */
package com.ss.common.util.share

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ss.common.R

class ShareMenu(private val context: Context, private val shareText: String) {

    companion object {
        /**
         * Each value joins a package name and an activity class with a semicolon.
         */
        val PACKAGE_FB = "com.facebook.katana;com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
        val PACKAGE_WHATSAPP = "com.whatsapp;com.whatsapp.ContactPicker"
        private const val PACKAGE_INS = "com.instagram.android;com.instagram.share.handleractivity.ShareHandlerActivity"
        private const val PACKAGE_TWITTER = "com.twitter.android;com.twitter.composer.ComposerActivity"
        private const val PACKAGE_WECHAT = "com.tencent.mm;com.tencent.mm.ui.tools.ShareImgUI"
        private const val PACKAGE_WECHAT_TL = "com.tencent.mm;com.tencent.mm.ui.tools.ShareToTimeLineUI"
        private const val PACKAGE_QQ = "com.tencent.mobileqq;com.tencent.mobileqq.activity.JumpActivity"

        /**
         * Keys must match the String tags on the children of share_group. A tag missing from this
         * map gives a null package to ShareManager.
         */
        val nameMap = mapOf(
            "facebook" to PACKAGE_FB,
            "whatsapp" to PACKAGE_WHATSAPP,
            "instagram" to PACKAGE_INS,
            "wechat" to PACKAGE_WECHAT,
            "wc_tl" to PACKAGE_WECHAT_TL,
            "qq" to PACKAGE_QQ,
            "twitter" to PACKAGE_TWITTER)
    }

    private var bitmap: Bitmap? = null


    private var allowInfoMissing = true

    private var shareListener: ShareListener? = null
    private var shareInterceptor: ShareInterceptor? = null

    /**
     * Set by show() and reset only by the dialog's dismiss listener.
     */
    private var hasShown = false
    interface ShareListener{
        fun share(platform: String)
    }

    interface ShareInterceptor{
        fun getText(to: String): String
        fun getBitmap(to: String): Bitmap?
    }
    fun setBitmap(bm: Bitmap?): ShareMenu {
        this.bitmap = bm
        return this
    }

    fun setAllowInfoMissing(b: Boolean): ShareMenu {
        this.allowInfoMissing = b
        return this
    }

    fun setListener(listener: ShareListener): ShareMenu {
        this.shareListener = listener
        return this
    }

    fun setInterceptor(interceptor: ShareInterceptor): ShareMenu {
        this.shareInterceptor = interceptor
        return this
    }

    private fun getShareText(text: String, platform:String): String {
        var str = text
        if(str.startsWith("http://") || str.startsWith("https://")){
            if(!str.contains("?")){
                str += "?source=$platform"
            }else{
                str+="&source=$platform"
            }
        }
        return str
    }
    fun show() {
        if(hasShown){
            return
        }
        hasShown = true
        showAsDialog()
    }

    private fun showAsDialog() {
        var dialog = Dialog(context, R.style.MGDialog)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            hasShown = false
        }
        dialog.setContentView(R.layout.menu_share)

        val listener = View.OnClickListener { v ->
            val to = v.tag as String
            val packageName = nameMap[to]

            var success = false
            // When an interceptor is set, its text and bitmap replace both the builder's values,
            // even when getBitmap returns null.
            if(shareInterceptor != null){
                success = ShareManager.share(context, packageName, getShareText(shareInterceptor!!.getText(to), to), shareInterceptor!!.getBitmap(to), allowInfoMissing)
            }else {
                success = ShareManager.share(context, packageName, getShareText(shareText, to), bitmap, allowInfoMissing)
            }
            // The listener is called whether or not the share succeeded.
            shareListener?.share(to)
            // The dialog stays open on failure, so the user can pick another app.
            if(success) {
                dialog.dismiss()
            }else{
                Toast.makeText(context, R.string.app_not_installed, Toast.LENGTH_SHORT).show()
            }
        }

        // The preview always uses the builder's bitmap and text, not the interceptor's.
        if(bitmap != null){
            dialog.findViewById<ImageView>(R.id.share_image).setImageBitmap(bitmap)
            dialog.findViewById<TextView>(R.id.share_text).visibility = View.GONE
        }else{
            dialog.findViewById<TextView>(R.id.share_text).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.share_text).text = shareText
        }
        val group = dialog.findViewById<ViewGroup>(R.id.share_group)
        val count = group.childCount
        // Every direct child gets the same listener, so every child needs a String tag.
        for(i in 0 until count){
            group.getChildAt(i).setOnClickListener(listener)
        }
        dialog.show()
    }

    private fun initViews(popup: Dialog) {
    }

}
