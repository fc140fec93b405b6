package dimension

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ss.berries.BuildConfig
import com.ss.berries.R

// Facts of the "client" flavour dimension (global: Google Play; china: local market)
object FlavorHelper {
    private val isGlobal = BuildConfig.FLAVOR_client == "global"

    fun getAPKUrl(context: Context, packageName: String): String =
        (if (isGlobal) "https://play.google.com/store/apps/details?id=" else "https://www.coolapk.com/apk/") + packageName

    // Google Play order ids start with "GPA."
    fun isOrderValid(orderId: String?): Boolean = !orderId.isNullOrEmpty() && (!isGlobal || orderId.startsWith("GPA."))

    fun setupVIPDialog(dialog: Dialog) {
        dialog.findViewById<View?>(R.id.btn_ok)?.setOnClickListener { dialog.dismiss() }
    }
}
