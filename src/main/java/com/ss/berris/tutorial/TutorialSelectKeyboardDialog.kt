/*
 * Lets the user pick one of six keyboard styles from preview images in a two-column grid, shows
 * each pick live through EventBus events, and saves it only when applied. preview() posts a text
 * color event and a style event for the current selection. clear() posts the same events for the
 * saved style, which undoes a preview. click() applies at once when "keyboard" is among the
 * unlocked items and otherwise calls load(); onRewarded() then applies. Style index 3 forces white
 * text both in the preview and when saved.
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.graphics.Color

import com.ss.aris.KeyboardTheme
import com.ss.berries.R
import com.ss.berris.configs.keyboard.KeyboardStyleSetEvent
import com.ss.berris.configs.keyboard.KeyboardTextColorSetEvent
import com.ss.berris.impl.BerrisPreference
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView

import org.greenrobot.eventbus.EventBus

class TutorialSelectKeyboardDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd?) : BaseRvTutorialDialog(activity, TutorialLog.TAG + "_KB", true, tutorial, false, ad) {
    private val keyboardTheme: KeyboardTheme = KeyboardTheme()
    private var color: Int = 0
    /**
     * Read once at construction, so an unlock that happens while this dialog is open is not seen
     * by it.
     */
    private val isUnlocked: Boolean

    init {
        // Saved button color, or the theme default, used as the text color for every style except
        // 3.
        color = configs.getKeyboardButtonColor(keyboardTheme.keyboardButtonColor)
        isUnlocked = BerrisPreference(activity).unlockedItems.contains("keyboard")
    }


    /**
     * List position is the style value that is posted and saved, so position 3 (the solid preview)
     * is the style that gets white text.
     */
    override fun getData(): List<Int> {
        return listOf(
                R.drawable.preview_keyboard_rect,
                R.drawable.preview_keyboard_line,
                R.drawable.preview_keyboard_none,
                R.drawable.preview_keyboard_solid,
                R.drawable.preview_keyboard_rect2,
                R.drawable.preview_keyboard_oval)
    }

    override fun onRewarded() {
        super.onRewarded()
        apply()
    }

    override fun clear() {
        // Uses the saved style rather than the selection, so the keyboard returns to its stored
        // look.
        if (configs.getKeyboardStyle(keyboardTheme.keyboardStyle) == 3) {
            EventBus.getDefault().post(KeyboardTextColorSetEvent(Color.WHITE))
        } else {
            EventBus.getDefault().post(KeyboardTextColorSetEvent(color))
        }
        EventBus.getDefault().post(KeyboardStyleSetEvent(configs.getKeyboardStyle(keyboardTheme.keyboardStyle)))
    }


    override fun click() {
        if (isUnlocked) {
            onRewarded()
        } else {
            load()
        }
    }

    override fun preview() {
        if (!isPremium && !isUnlocked) {
            // Only the button label changes here; the style below is previewed whether or not the
            // item is unlocked.
            findViewById<CodingTextView>(aris.hacker.launcher.terminal.R.id.button_ctv)?.setTextAutoTyping(context.getString(R.string.watch_ad_to_apply)) {}
        }
        if (selection == 3) {
            EventBus.getDefault().post(KeyboardTextColorSetEvent(Color.WHITE))
        } else {
            EventBus.getDefault().post(KeyboardTextColorSetEvent(color))
        }

        EventBus.getDefault().post(KeyboardStyleSetEvent(selection))

    }

    private fun apply() {
        if (selection == 3) {
            configs.setKeyboardTextColor(Color.WHITE)
        }
        // Styles other than 3 keep the text color that was saved before; only style 3 overwrites
        // it with white.
        configs.keyboardStyle = selection
        dismiss()
    }

    override fun getGridSize(): Int {
        return 2
    }

    override fun getIndex(): Int {
        return 6
    }

    override fun getSubtitles(): Int {
        return R.array.tutorial_6
    }
}
