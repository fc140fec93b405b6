package com.ss.berris.tutorial

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.ss.aris.KeyboardTheme
import com.ss.aris.SingleTheme
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.arison.configs.TextColorSetEvent
import com.ss.berries.R
import com.ss.berris.configs.ColorTemplateFactory
import com.ss.berris.configs.ConfigTemplate
import com.ss.berris.configs.keyboard.KeyboardButtonColorSetEvent
import com.ss.berris.configs.keyboard.KeyboardTextColorSetEvent
import com.ss.berris.impl.BerrisPreference
import com.ss.common.ads.AbsInterstitialAd
import org.greenrobot.eventbus.EventBus

/** Tutorial step 3: a colour template for the text and the keyboard. */
class TutorialSelectColorDialog(activity: Activity, tutorial: Boolean = true, ad: AbsInterstitialAd?) :
    BaseRvTutorialDialog(activity, TutorialLog.TAG + "_CT", true, tutorial, true, ad) {

    private val templates = ColorTemplateFactory.getTemplates()
    private val theme = SingleTheme()
    private val keyboard = KeyboardTheme()
    private val isUnlocked = BerrisPreference(activity).getUnlockedItems().contains("color")

    override fun getData() = templates.indices.toList()

    override fun bind(view: ImageView, item: Int) {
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

    private fun keyboardText(t: ConfigTemplate) = if (configs.getKeyboardStyle(keyboard.keyboardStyle) == 3) Color.WHITE else t.keyboard

    override fun preview() = post(templates[selection], keyboardText(templates[selection]))

    override fun clear() = post(
        ConfigTemplate(
            configs.getTextColor(ColorType.BASE, theme.colorBase), configs.getTextColor(ColorType.THEME, theme.colorTheme),
            configs.getTextColor(ColorType.PIPE, theme.colorPipe), configs.getKeyboardButtonColor(keyboard.keyboardButtonColor)
        ), configs.getKeyboardTextColor()
    )

    override fun click() = if (isUnlocked) onRewarded() else load()

    override fun onRewarded() {
        super.onRewarded()
        val t = templates[selection]
        configs.setKeyboardButtonColor(t.keyboard)
        configs.setKeyboardTextColor(keyboardText(t))
        configs.setTextColor(ColorType.BASE, t.text)
        configs.setTextColor(ColorType.THEME, t.theme)
        configs.setTextColor(ColorType.PIPE, t.result)
        dismiss()
        then(true)
    }

    override fun getGridSize() = 3

    override fun getIndex() = 3

    override fun getSubtitles() = R.array.tutorial_3
}
