/*
 * Shows a full-screen menu of home configuration entries and passes the chosen entry's index to
 * other screens by posting a StartConfigEvent on EventBus, then closes. onCreate reads the theme
 * text color first, because HomeConfigActivityAdapter reads themeColor while binding rows. It then
 * builds the list and plays the entrance animation. The list holds the fixed settings entries plus
 * an exit entry that is appended only when this app is the default home; tapping that entry opens
 * settings instead of posting an event. The close button, the area outside the panel and Back all
 * go through exit(), which plays the reverse animation and finishes only after DURATION has
 * passed.
 */
package com.ss.berris.configs

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.ryg.dynamicload.DLPlugin
import com.ss.aris.SingleTheme
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.berries.R
import com.ss.berris.ConfigUtils
import com.ss.berris.analystics.Analystics
import com.ss.berris.helper.LaunchHelper
import com.ss.common.base.AppThemeHelper
import com.ss.common.base.BaseActivity

import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus

class HomeConfigActivity : BaseActivity() {

    /**
     * Tints the close button and, through HomeConfigActivityAdapter, each row's icon and label; it
     * is replaced in onCreate before the list is built, so rows never bind with the white default.
     */
    var themeColor = Color.WHITE
    val TAG_REPORT = "HomeConfig4"
    /**
     * Milliseconds shared by the fade-in, the fade-out and the delay in exit(), so the activity
     * finishes just as the closing animation ends.
     */
    val DURATION = 240L

    /**
     * Order matters because a tapped row's index is posted as is: 0 is wallpaper, 6 is all
     * settings, and the size (7) is the index the exit row gets.
     */
    val settings by lazy {

        listOf(
                HomeConfig(R.drawable.ic_config_wallpaper, R.string.config_wallpaper),
                HomeConfig(R.drawable.ic_config_console_style, R.string.title_config_console),
                HomeConfig(R.drawable.ic_config_typeface, R.string.title_config_text_appearance),
                HomeConfig(R.drawable.ic_config_results, R.string.title_config_result_view_style),
                HomeConfig(R.drawable.ic_config_keyboard, R.string.title_config_keyboard_style),
                HomeConfig(R.drawable.ic_config_color, R.string.color_templates),
                HomeConfig(com.ss.arison.R.drawable.ic_settings, R.string.all_settings)
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_config)
        AppThemeHelper.fullscreen(this)
        Analystics.report(this, TAG_REPORT, "display")

        themeColor = InternalConfigs(this).getTextColor(ITextureAris.ColorType.THEME, SingleTheme().colorTheme)

        val btn_close = findViewById<ImageView>(R.id.btn_close)
        btn_close.setColorFilter(themeColor)
        btn_close.setOnClickListener { exit() }
        // Tapping outside the panel closes it with the same animation as the close button.
        findViewById<View>(R.id.touch_outside).setOnClickListener { exit() }

        initRecyclerView()

        animate()
    }

    private fun initRecyclerView() {
        // A new list is built so that appending the exit row leaves settings unchanged; with the
        // default home set it has 8 rows, indices 0 to 7.
        val data = arrayListOf<HomeConfig>()
        data.addAll(settings)
        if(LaunchHelper(this).isDefaultHomeSet()){
            data.add(HomeConfig(com.ss.arison.R.drawable.ic_note_exit, com.ss.arison.R.string.exit))
        }

        findViewById<RecyclerView>(com.talsavia.core.R.id.recyclerView).run {
            adapter = HomeConfigActivityAdapter(data, this@HomeConfigActivity)
            layoutManager = LinearLayoutManager(this@HomeConfigActivity, LinearLayoutManager.VERTICAL, false)
            itemAnimator = ConfigAnimator()

            // Only plain row taps are handled; the other callbacks are left empty.
            addOnItemTouchListener(object : SimpleClickListener() {
                override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                }

                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                }

                override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                }

                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                    // the item right after the settings is the "exit" entry
                    if (position == settings.size) {
                        // The exit row leaves this screen open; it sends the user to settings, and
                        // a long toast asks them to pick another home app.
                        LaunchHelper(this@HomeConfigActivity).goSetting()
                        Toast.makeText(this@HomeConfigActivity, com.ss.arison.R.string.select_another_home_app, Toast.LENGTH_LONG).show()
                    } else {
                        Analystics.report(this@HomeConfigActivity, TAG_REPORT, "click_$position")
                        // Subscribers choose the configuration screen from the index alone;
                        // tapping the fourth row posts StartConfigEvent(3), the result view style.
                        EventBus.getDefault().post(StartConfigEvent(position))
                        // Suppresses the window transition for the finish() that follows, in the
                        // same way start() adds FLAG_ACTIVITY_NO_ANIMATION.
                        overridePendingTransition(0, 0)
                        this@HomeConfigActivity.finish()
                    }
                }
            })
        }

    }

    /**
     * Fades the whole screen in while the close button grows from zero and spins back from two
     * full turns (720 degrees) to 0 with a slight overshoot, all within DURATION.
     */
    private fun animate() {
        val root = findViewById<View>(R.id.root)
        root.alpha = 0f
        root.animate().alpha(1f)
                .setDuration(DURATION)
                .start()

        val btn_close = findViewById<ImageView>(aris.hacker.launcher.terminal.R.id.btn_close)
        btn_close.scaleX = 0f
        btn_close.scaleY = 0f
        btn_close.alpha = 0f
        btn_close.rotation = 360 * 2f

        btn_close
                .animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(DURATION)
                .setInterpolator(OvershootInterpolator())
                .rotation(0f)
                .start()
    }

    /**
     * finish() is posted DURATION later on a Handler, so the fade-out started by fade() can play
     * before the window goes away.
     */
    private fun exit() {
        fade()
        Handler().postDelayed({
            overridePendingTransition(0, 0)
            finish()
        }, DURATION)
    }

    /**
     * Reverse of animate(): fades the screen out and shrinks the close button to zero while
     * spinning it back to 720 degrees, decelerating instead of overshooting.
     */
    private fun fade() {
        findViewById<View>(R.id.root).animate().alpha(0f)
                .setDuration(DURATION)
                .start()

        findViewById<ImageView>(aris.hacker.launcher.terminal.R.id.btn_close).apply {
            animate()
                    .scaleX(0f)
                    .scaleY(0f)
                    .alpha(0f)
                    .setDuration(DURATION)
                    .setInterpolator(DecelerateInterpolator())
                    .rotation(360 * 2f)
                    .start()
        }
    }

    /**
     * Back is consumed and routed through exit() so it gets the same delayed, animated close;
     * other keys keep their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * True only when every bit of target is set in flag; with flag 0b110, target 0b100 gives true
     * and target 0b101 gives false.
     */
    private fun check(flag: Int, target: Int): Boolean = (flag and target) == target

    companion object
    {
        // Opens the screen without a system animation, carrying the extras that ConfigUtils builds
        // from the given theme and package name.
        fun start(context: Activity, theme: DLPlugin, pkg: String) {
            val intent = Intent(context, HomeConfigActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtras(ConfigUtils().getBundle(context, theme, pkg))
            context.startActivity(intent)
        }
    }

}
