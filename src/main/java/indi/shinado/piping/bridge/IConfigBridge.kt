/*
 * Declares what the launcher can ask of its host: configuration screens, the store, theme display,
 * rating and unlocking a theme by ad or for free. Since it extends IPremium, any host implementing
 * it also answers premium queries. Every operation returns nothing and reports its outcome through
 * a callback parameter.
 */
package indi.shinado.piping.bridge

import android.view.View
import com.ss.berris.IPremium

/** What the launcher asks of the host: configuration screens, store, unlocking. */
interface IConfigBridge : IPremium {

    /**
     * The outcome handed to the callbacks of watchAdToUnlock, applyForFree and
     * showFreeMethodDialog.
     */
    enum class Status { NONE, APPLIED, AD_DISABLED, AD_NOT_DISPLAYED, GO_PREMIUM, GO_EARN_POINTS }

    fun config()
    fun config(i: Int)
    fun store()
    fun start()
    fun redeem(code: String)
    fun selectConsole()
    fun selectKeyboardStyle()
    fun selectColorTemplate(from: String)
    fun selectPlugins(slot: Int, id: Int, select: (Int, Boolean) -> Unit)
    fun displayThemes(from: String)
    fun displayThemes(from: String, view: View, function: (Boolean) -> Unit)
    fun rateUs(direct: Boolean, function: (Boolean) -> Unit)
    fun watchAdToUnlock(from: String, preview: String, interstitial: Boolean, function: (Status) -> Unit)
    fun applyForFree(from: String, preview: String, function: (Status) -> Unit)
    fun showFreeMethodDialog(name: String, function: (Status) -> Unit)

    companion object {
        // positions of the items of the home config menu
        const val WALLPAPER = 0
        // The positions run without gaps from 0 (WALLPAPER) to 8 (POPUP_WINDOW), so there are nine
        // menu items.
        const val CONSOLE = 1
        const val TEXT = 2
        const val RESULT = 3
        const val KEYBOARD = 4
        const val COLOR = 5
        const val SETTINGS = 6
        const val WIDGET = 7
        const val POPUP_WINDOW = 8
    }
}
