package indi.shinado.piping.bridge

import android.graphics.Bitmap
import android.view.View

/** A launcher showing a push message itself; [onClick] runs when the user taps it. */
interface IPushNotification {
    fun displayNotification(title: String?, body: String?, link: String?, action: Int, image: Bitmap?, onClick: (View) -> Unit)
}
