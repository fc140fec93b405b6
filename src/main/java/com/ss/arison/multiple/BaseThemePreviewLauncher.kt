/*
 * Shows prompts over theme_preview_container after a previewed theme or config is applied, letting
 * the user keep it, unlock it by watching an ad, or revert it. onThemeApplied chooses between a
 * locked-keyboard prompt and a plain preview prompt based on a remote flag. The keyboard path
 * reverts through restoreKeyboard, which reapplies the stored style and offers a second chance to
 * unlock. Keyboard styles travel as JSON strings into configurations and are announced with an
 * InputmethodChangeEvent. Declining a config change sets overrideApplyThemeMethod, which makes the
 * next onThemeApplied call return early once.
 */
package com.ss.arison.multiple

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.arison.R
import com.ss.arison.configs.InputmethodChangeEvent
import com.ss.arison.configurable.DefaultConfigTerminalLauncher
import com.ss.berris.IMultipleBridge
import com.ss.berris.IPremium
import com.ss.berris.IPreview
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.Methods
import configs.RemoteConfig
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.utils.DisplayUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

abstract class BaseThemePreviewLauncher : DefaultConfigTerminalLauncher(), IPreview {

    /**
     * Set only when the user declines a config change; the next onThemeApplied call clears it and
     * returns early, so one prompt is skipped.
     */
    private var overrideApplyThemeMethod = false

    /**
     * strStyle must be a JSON object holding every key read below; a missing or mistyped key
     * throws JSONException after the earlier fields have already been written. The "height" key is
     * stored as keyboardLayout.
     */
    fun applyKeyboard(strStyle: String) {

        val obj = JSONObject(strStyle)
        configurations.displaySymbols = obj.getBoolean("displaySymbols")
        configurations.keyboardStyle = obj.getInt("keyboardStyle")
        configurations.keyboardTextColor = obj.getInt("keyboardTextColor")
        configurations.keyboardBackground = obj.getInt("keyboardBackground")
        configurations.keyboardLayout = obj.getInt("height")
        configurations.keyboardButtonColor = obj.getInt("keyboardButtonColor")

        EventBus.getDefault().post(InputmethodChangeEvent(0))

    }

    fun restoreKeyboard(preview: String) {
        // current is captured before the restored style overwrites the configuration, so it can be
        // reapplied if the second unlock succeeds.
        val current = configurations.currentKeyboardStyle
        val restore = configurations.restoredKeyboardStyle
        applyKeyboard(restore)

        val container = findViewById<ViewGroup>(R.id.theme_preview_container)
        container.removeAllViews()

        val overlay = LayoutInflater.from(that).inflate(R.layout.layout_popup_apply_keyboard, container, false)
        overlay.findViewById<View>(R.id.btn_apply)
            .setOnClickListener {
                container.removeAllViews()
                Analystics.report(that, "lock_keyboard_apply2")

                // If that is not an IConfigBridge, the click only clears the overlay and reports
                // the event.
                if (that is IConfigBridge) {
                    (that as IConfigBridge).watchAdToUnlock("applyKeyboard", preview, false) { success ->
                        log("ep-> $success")
                        // Only APPLIED brings back the previewed style; any other status keeps the
                        // restored one. Either way the free-premium check runs.
                        if (success == IConfigBridge.Status.APPLIED) {
                            applyKeyboard(current)
                        }
                        onKeyboardAppliedOrDismissed()
                    }
                }

            }

        val dialogContainer = overlay.findViewById<View>(R.id.dialog_bar)
        val p = dialogContainer.layoutParams as ViewGroup.MarginLayoutParams
        val anchor = findViewById<View>(R.id.inputAnchor)
        // getLocationOnScreen fills arr with x and y; the dialog bar's top margin is set to the
        // anchor's screen y minus 30 dp, so the bar sits just above the input anchor.
        val arr = intArrayOf(0, 0)
        anchor.getLocationOnScreen(arr)
        p.topMargin = arr[1] - DisplayUtil.dip2px(that, 30f).toInt()
        dialogContainer.layoutParams = p

        container.addView(overlay)

        // Tapping outside the dialog bar dismisses it and keeps the restored style.
        overlay.setOnClickListener {
            container.removeAllViews()
            onKeyboardAppliedOrDismissed()
        }
    }

    fun onKeyboardAppliedOrDismissed() {
        // Offers free premium only while the remote flag is on, the "free_premium_v2" displayed
        // count is below the remote limit, and that is an IPremium. For example, with a limit of
        // 3, a count of 2 offers it and a count of 3 does not.
        if (getRemoteConfig()
                .getBoolean(RemoteConfig.GO_PREMIUM_FREE_ENABLED_V2) && configurations.getDisplayedTime(
                "free_premium_v2"
            ) < getRemoteConfig().getInt(RemoteConfig.GO_PREMIUM_FREE_COUNT_V2)
            && that is IPremium
        ) {
            (that as IPremium).goFreePremium("keyboard")
        }
    }

    override fun onThemeApplied(method: String, preview: String) {

        // This check comes first, so the flag is cleared even when ads are disabled or the method
        // is exempt.
        if (overrideApplyThemeMethod) {
            overrideApplyThemeMethod = false
            return
        }
        if (Methods.isAdsDisabled()) {
            return
        }

        if (method == "purchase" || method == "original") return
        if (getRemoteConfig().getBoolean(RemoteConfig.REWARDED_NOT_ENABLED)) return

        val container = findViewById<ViewGroup>(R.id.theme_preview_container)
        container.removeAllViews()

        val keyboardLocked =
            RemoteConfig().getBoolean(RemoteConfig.APPLY_THEME_PREVIEW_KEYBOARD_LOCKED)

        // Premium users see no overlay, although the container has already been cleared.
        if (!isPremium()) {
            when {
                keyboardLocked -> {
                    showApplyKeyboardDialog(container, preview)
                }

                else -> {
                    showPreviewThemeDialog(container)
                }
            }

        }
    }

    private fun showApplyKeyboardDialog(container: ViewGroup, preview: String) {
        if (this is IMultipleBridge) {
            switchToTerminal()
        }


        Analystics.report(that, "lock_keyboard_show")

        val overlay = LayoutInflater.from(that)
            .inflate(R.layout.layout_keyboard_locked_overlay, container, false)
        // The overlay is added before its buttons are wired.
        container.addView(overlay)

        overlay.findViewById<View>(R.id.btn_yes)
            .setOnClickListener {
                Analystics.report(that, "lock_keyboard_apply")


                if (that is IConfigBridge) {
                    (that as IConfigBridge).watchAdToUnlock("applyKeyboard", preview, false) { success ->
                        log("ep-> $success")
                        // An unlocked style triggers the premium check; any other outcome reverts
                        // through restoreKeyboard, which shows the second-chance overlay.
                        if (success == IConfigBridge.Status.APPLIED) {
                            onKeyboardAppliedOrDismissed()
                        } else {
                            restoreKeyboard(preview)
                        }
                    }
                }
                // The overlay is removed right after the unlock request starts, without waiting
                // for its callback.
                container.removeView(overlay)

            }

        overlay.findViewById<View>(R.id.btn_no)
            .setOnClickListener {
                Analystics.report(that, "lock_keyboard_cancel")
                // Declining reverts to the restored style and still leads to the second-chance
                // prompt.
                restoreKeyboard(preview)
                container.removeView(overlay)

            }
    }

    private fun showPreviewThemeDialog(container: ViewGroup) {
        Analystics.report(that, "preview_show")
        val overlay = LayoutInflater.from(that)
            .inflate(R.layout.layout_theme_preview_overlay, container, false)
        container.addView(overlay)

        // Swallow clicks so they don't reach the views underneath
        overlay.setOnClickListener {
        }

        overlay.findViewById<View>(R.id.btn_keep)
            .setOnClickListener {
                Analystics.report(that, "preview_apply")
                container.removeView(overlay)
                onKeyboardAppliedOrDismissed()
            }
        overlay.findViewById<View>(R.id.btn_more)
            .setOnClickListener {
                Analystics.report(that, "preview_more")
                // Without an IConfigBridge, "more" only reports the event and closes the overlay.
                if (that is IConfigBridge) {
                    (that as IConfigBridge).displayThemes("tryMore")
                }
                container.removeView(overlay)

            }
    }

    /**
     * onConfigChanged runs before the ads check, so subclasses get the hook even when no overlay
     * is shown. apply or restore runs only when the matching button is tapped.
     */
    fun showConfigChangeOverlay(apply: () -> Unit, restore: () -> Unit) {
        onConfigChanged()

        if (Methods.isAdsDisabled()) return


        Analystics.report(that, "config_changed_show")
        val container = findViewById<ViewGroup>(R.id.theme_preview_container)
        container.removeAllViews()

        val overlay = LayoutInflater.from(that)
            .inflate(R.layout.layout_config_preview_overlay, container, false)
        container.addView(overlay)

        // Swallow clicks so they don't reach the views underneath
        overlay.setOnClickListener {

        }

        overlay.findViewById<View>(R.id.btn_yes)
            .setOnClickListener {
                Analystics.report(that, "config_changed_apply")
                container.removeView(overlay)
                apply.invoke()
            }

        overlay.findViewById<View>(R.id.btn_no)
            .setOnClickListener {
                Analystics.report(that, "config_changed_no")

                // The flag is set before restore runs, so any onThemeApplied call that restore
                // makes is already suppressed.
                overrideApplyThemeMethod = true
                restore.invoke()
                container.removeView(overlay)
            }
    }

    /**
     * Empty by default; subclasses override it to react whenever showConfigChangeOverlay is
     * called.
     */
    open fun onConfigChanged() {}
}
