/*
 * Fills the base tutorial grid with ColorTemplateFactory templates, one tile per template index.
 * Selecting a tile posts EventBus colour events as a live preview and stores nothing. Applying
 * writes the same colours into InternalConfigs once the template is unlocked, the user is premium,
 * or an ad was watched. Leaving without that reward makes clear post the stored colours again.
 */
package com.ss.berris.tutorial

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.ss.aris.KeyboardTheme
import com.ss.aris.SingleTheme
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.arison.configs.TextColorSetEvent
import com.ss.berries.R
import com.ss.berris.IKeyboardV24
import com.ss.berris.configs.ColorTemplateFactory
import com.ss.berris.configs.ConfigTemplate
import com.ss.berris.configs.keyboard.KeyboardButtonColorSetEvent
import com.ss.berris.configs.keyboard.KeyboardTextColorSetEvent
import com.ss.berris.home.BaseHome
import com.ss.berris.impl.BerrisPreference
import com.ss.common.ads.AbsInterstitialAd
import org.greenrobot.eventbus.EventBus

/** Tutorial step 3: a colour template for the text and the keyboard. */
class TutorialSelectColorDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd?) :
    BaseRvTutorialDialog(activity, TutorialLog.TAG + "_CT", true, tutorial, true, ad) {

    private val templates = ColorTemplateFactory.getTemplates()
    private val theme = SingleTheme()
    private val keyboard = KeyboardTheme()
    /**
     * If the unlocked-items string contains color, this step skips the ad.
     */
    private val isUnlocked = BerrisPreference(activity).getUnlockedItems().contains("color")

    /**
     * Items are indices into templates, so bind, preview and onRewarded all look a template up by
     * position.
     */
    override fun getData() = templates.indices.toList()

    override fun bind(view: ImageView, item: Int) {
        // The tile's background is the template's theme colour, and its drawable is the template's
        // text colour.
        view.setBackgroundColor(templates[item].theme)
        view.setImageDrawable(ColorDrawable(templates[item].text))
    }

    private fun post(t: ConfigTemplate, keyboardText: Int) {
        val bus = EventBus.getDefault()
        bus.post(KeyboardButtonColorSetEvent(t.keyboard))
        bus.post(KeyboardTextColorSetEvent(keyboardText))
        bus.post(TextColorSetEvent(ColorType.BASE, t.text))
        bus.post(TextColorSetEvent(ColorType.THEME, t.theme))
        bus.post(TextColorSetEvent(ColorType.PIPE, t.result))
    }

    /**
     * Keyboard style 3 gets white keyboard text. Every other style uses the template's keyboard
     * colour.
     */
    private fun keyboardText(t: ConfigTemplate) = if (configs.getKeyboardStyle(keyboard.keyboardStyle) == 3) Color.WHITE else t.keyboard

    override fun preview() = post(templates[selection], keyboardText(templates[selection]))

    /** what is shown where nothing is stored: the launcher's own defaults, else SingleTheme's */
    private val launcher = (activity as? BaseHome)?.mRemoteActivity
    /**
     * Returns the stored colour of this type. When none is stored, it falls back to the launcher's
     * own default if the launcher is an ITextureAris, and otherwise to the SingleTheme value
     * passed in.
     */
    private fun shown(type: ColorType, theme: Int) = configs.getTextColor(type, (launcher as? ITextureAris)?.getDefaultTextColor(type) ?: theme)

    /**
     * Rebuilds a template from the colours in effect so that post undoes the preview. The keyboard
     * text colour is passed separately because it is stored on its own.
     */
    override fun clear() = post(
        ConfigTemplate(
            shown(ColorType.BASE, theme.colorBase), shown(ColorType.THEME, theme.colorTheme), shown(ColorType.PIPE, theme.colorPipe),
            configs.getKeyboardButtonColor((launcher as? IKeyboardV24)?.getDefaultKeyboardButtonColor() ?: keyboard.keyboardButtonColor)
        ), configs.getKeyboardTextColor()
    )

    /**
     * An unlocked template applies at once. Otherwise load shows an interstitial first, unless the
     * user is premium, in which case unlock rewards at once.
     */
    override fun click() = if (isUnlocked) onRewarded() else load()

    /**
     * The selection is set here, because the apply button calls click only when selection is 0 or
     * more.
     */
    override fun onRewarded() {
        super.onRewarded()
        val t = templates[selection]
        configs.setKeyboardButtonColor(t.keyboard)
        configs.setKeyboardTextColor(keyboardText(t))
        configs.setTextColor(ColorType.BASE, t.text)
        configs.setTextColor(ColorType.THEME, t.theme)
        configs.setTextColor(ColorType.PIPE, t.result)
        // super already set rewarded, so the dismiss listener skips clear and the new colours
        // stay. Of the two then calls, whichever runs first reports, and the other finds the
        // callback gone.
        dismiss()
        then(true)
    }

    /**
     * A three-column grid, shown as step 3 of 6, with its title and subtitle taken from
     * tutorial_3.
     */
    override fun getGridSize() = 3

    override fun getIndex() = 3

    override fun getSubtitles() = R.array.tutorial_3
}
