/*
 * An activity that hosts a launcher loaded through DLProxyImpl and passes its lifecycle, intent,
 * result, permission, focus and key callbacks on to it. onCreate sets up billing and asks for
 * three in-app skus, whose details fill SKUS. It then has DLProxyImpl launch the target. attach
 * stores the loaded plugin and its package, and getTargetPackageName returns that package. Every
 * forward uses ?. on mRemoteActivity, so until attach runs the callbacks reach only the
 * superclass. The activity also answers premium, dialog, VIP and analytics requests, and restart
 * relaunches it in a cleared task.
 */
package com.ss.berris.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import billing.BillManagerWrap
import billing.BillingConstants
import billing.BillingManager
import billing.PremiumDialog
import billing.PurchaseAnalystics
import com.ryg.dynamicload.DLPlugin
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.arison.configs.WallpaperSelectedEvent
import com.ss.berris.IDialog
import com.ss.berris.IPremium
import com.ss.berris.IWallpaper
import com.ss.berris.analystics.Analystics
import com.ss.berris.configs.WallpaperActivity
import com.ss.berris.helper.LaunchHelper
import configs.RemoteConfig
import indi.shinado.piping.bill.IBillManager
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bridge.IAnalysisBridge
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/** Hosts the launcher named by [LauncherPref] (created by class name, attached so its `that` is this activity) and forwards to it. */
abstract class BaseHome : WallpaperActivity(), DLProxyImpl.DLProxy, IPremium, IDialog, IAnalysisBridge {

    protected val TAG = "Home"
    /**
     * Null until attach runs, and every forwarding call below is skipped while it is null.
     */
    var mRemoteActivity: DLPlugin? = null
    var pluginPkg: String? = null
    val remoteConfig = RemoteConfig()
    val configurations by lazy { InternalConfigs(this) }
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var billingManager: IBillManager
    /** Prices of the premium skus, filled once billing answers. */
    val SKUS = HashMap<String, SkuItem>()
    /**
     * Makes the wallpaper post in onStart happen once for each activity instance, not on every
     * return to the foreground.
     */
    private var started = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the sku query answers with null, SKUS stays empty; entries are keyed by sku, so a
        // repeated answer overwrites the same keys.
        billingManager = BillManagerWrap(this).apply {
            init(this@BaseHome)
            querySkuDetails(listOf(BillingConstants.INAPP_VIP_ORIGINAL, BillingConstants.INAPP_VIP_DISCOUNT, BillingConstants.INAPP_SINGLE),
                BillingConstants.INAPP) { list -> list?.forEach { SKUS[it.sku] = it } }
        }
        // The saved state is passed on unchanged to the launch of the launcher intent built by
        // LauncherPref.
        DLProxyImpl(this).launchTargetActivity(LauncherPref(this).getLauncherIntent(), savedInstanceState)
    }

    override fun attach(remoteActivity: DLPlugin, pluginPackage: String) {
        mRemoteActivity = remoteActivity
        pluginPkg = pluginPackage
        // Also sets currentPkg, the key onStart uses to look up the saved wallpaper.
        currentPkg = pluginPackage
    }

    override fun getTargetPackageName(): String? = pluginPkg

    override fun onTargetCreated() {}

    override fun onStart() {
        super.onStart()
        // Forwarded before the started check, so the plugin gets onStart every time, while the
        // wallpaper post below happens only on the first start.
        mRemoteActivity?.onStart()
        if (!started) {
            started = true
            // a launcher drawing its own wallpaper shows the saved one
            if (mRemoteActivity is IWallpaper) bPref.getWallpaper(currentPkg)?.let { EventBus.getDefault().post(WallpaperSelectedEvent(it)) }
        }
    }

    override fun onResume() {
        super.onResume()
        mRemoteActivity?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mRemoteActivity?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mRemoteActivity?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After the plugin is destroyed, billing is ended only when billingManager is a
        // BillingManager; otherwise the cast gives null and nothing happens.
        mRemoteActivity?.onDestroy()
        (billingManager as? BillingManager)?.end()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this new intent rather than the one the
        // activity was created with.
        setIntent(intent)
        mRemoteActivity?.onNewIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mRemoteActivity?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The permission result reaches the plugin only when it is also an Activity; any other plugin
     * is skipped by the cast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (mRemoteActivity as? Activity)?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mRemoteActivity?.onWindowFocusChanged(hasFocus)
    }

    /**
     * && binds tighter than ||. For KEYCODE_BACK the left side is false, so super.onKeyDown
     * handles it. Other keys go to the plugin first and are consumed only when it returns true. A
     * null plugin gives null == true, which is false, so super runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        keyCode != KeyEvent.KEYCODE_BACK && mRemoteActivity?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)

    /** The launcher closes what it shows; then leaving is offered (as the home app, choosing another one). */
    override fun onBackPressed() {
        // The plugin handles back first, then this app's default-home status, from LaunchHelper's
        // getHomeStatus() == 1, chooses between quitHome and quit.
        mRemoteActivity?.onBackPressed()
        if (LaunchHelper(this).isDefaultHomeSet) quitHome() else quit()
    }

    /**
     * An open hook that subclasses replace; the base version only logs.
     */
    open fun quitHome() = log("quitHome")

    open fun quit() = log("quit")

    /** Starts this activity again with the launcher recreated, then carries out [action]. */
    fun restart(action: Int = 0, preview: String = "", method: String = "") {
        // NEW_TASK together with CLEAR_TASK clears the existing task, so the new instance builds a
        // fresh launcher. The three extras carry action, preview and method, which default to 0
        // and empty strings.
        val intent = Intent(this, javaClass).putExtra("action", action).putExtra("preview", preview).putExtra("method", method)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        finish()
        startActivity(intent)
    }

    override fun report(event: String) = Analystics.report(this, event)

    override fun newDialogInstance(): Dialog = Dialog(this, com.ss.views.R.style.MGDialog)

    override fun isVIP(): Boolean = bPref.isPremiumVIP()

    /** Offers premium from [from]; [then] gets the result when the offer closes. */
    fun goPremium(earnPoints: Boolean, from: String, then: (IPremium.Status) -> Unit) {
        // The event name gets the EP suffix only when earnPoints is true.
        PurchaseAnalystics.log(this, from, if (earnPoints) "goPremiumEP" else "goPremium")
        PremiumDialog.show(this, from, then)
    }

    /**
     * The status becomes a Boolean: true only for PURCHASED_VIP or PURCHASED_SINGLE, and false for
     * any other status.
     */
    override fun goPremium(earnPoints: Boolean, from: String, callback: IPremium.Callback) =
        goPremium(earnPoints, from) { callback.onResult(it == IPremium.Status.PURCHASED_VIP || it == IPremium.Status.PURCHASED_SINGLE) }
}
