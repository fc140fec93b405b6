/*
 * Hosts one fragment, whose class name and theme flags arrive as intent extras, in a layout with a
 * toolbar and a placeholder. The companion builds and launches those intents. onCreate creates the
 * fragment by reflection, installs the toolbar, and then applies the theme bit flags. The hosted
 * fragment gets the first chance to handle back presses, option items and activity results, and it
 * can supply a menu resource through IMenu or setMenuId.
 */
package com.ss.common.base

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ss.common.DefaultApplication
import com.ss.common.Logger
import com.ss.common.R

open class BaseTerminalActivity : BaseActivity() {

    companion object {

        const val ARG_FRAGMENT = "fragment"
        const val ARG_THEME = "theme"

        private val STATUS_BAR_THEME = 0
        private val STATUS_BAR_BLACK = 1
        private val STATUS_BAR_CLASSIC = 2

        /**
         * Theme values are bit flags combined with or; applyTheme tests each one with checkTheme.
         */
        const val THEME_TOOL_BAR_OVERLAY = 1

        const val THEME_IMMERSE = 1 shl 4
        const val THEME_FULLSCREEN = 1 shl 12

        const val THEME_CLASSIC = 1 shl 8

        const val THEME_COORDINATE = 1 shl 16

        /**
         * hides the toolbar
         */
        const val THEME_NO_TOOL_BAR = 1 shl 20

        /**
         * Targets the terminal activity by class name, using the application context. Extras from
         * args are added after the fragment and theme keys, so an args entry named fragment or
         * theme replaces them.
         */
        fun getIntent(target: Class<out Fragment>, args: Bundle?, theme: Int):Intent{
            val context = DefaultApplication.getInstance()
            var intent = Intent()
            intent.component = ComponentName(context, "com.ss.berris.terminal.TerminalActivity")
            intent.putExtra(BaseTerminalActivity.ARG_FRAGMENT, target.name)
            intent.putExtra(BaseTerminalActivity.ARG_THEME, theme)
            if (args != null)
                intent.putExtras(args)
            return intent
        }

        fun start(context: Context, target: Class<out Fragment>, args: Bundle?, theme: Int) {
            context.startActivity(getIntent(target, args, theme))
        }

        fun start(context: Context, targetActivity: Class<out BaseTerminalActivity>, target: Class<out Fragment>, args: Bundle?, theme: Int = 0) {
            val intent = Intent(context, targetActivity)
            intent.putExtra(BaseTerminalActivity.ARG_FRAGMENT, target.name)
            intent.putExtra(BaseTerminalActivity.ARG_THEME, theme)
            if (args != null)
                intent.putExtras(args)
            context.startActivity(intent)
        }

        fun start(context: Context, target: Class<out Fragment>, args: Bundle?) {
            // Uses theme 0, so no theme flag is applied.
            start(context, BaseTerminalActivity::class.java, target, args, 0)
        }

        fun start(context: Context, c: Class<out BaseTerminalActivity>, target: Class<out Fragment>, bundle: Bundle?) {
            start(context, c, target, bundle, 0)
        }
    }

    protected var mToolbar: Toolbar? = null

    protected var mFragment: Fragment? = null

    /**
     * This is the menu resource inflated in onPrepareOptionsMenu; 0 means no menu.
     */
    private var menuId = 0

    fun setTitle(title: String, navigationVisible: Boolean) {
        setTitle(title)
        if (!navigationVisible)
            mToolbar!!.navigationIcon = null
    }

    override fun log(msg: String) {
        Logger.d("BaseTerminalActivity", msg)
    }

    private fun applyTheme(theme: Int) {
        log("applyTheme: $theme")

        if (checkTheme(BaseTerminalActivity.THEME_NO_TOOL_BAR, theme)) {
            applyNoToolBarTheme()
        }

        checkTheme(BaseTerminalActivity.THEME_CLASSIC, theme)

        if (checkTheme(BaseTerminalActivity.THEME_IMMERSE, theme)) {
            applyImmerseTheme()
        }

        if (checkTheme(BaseTerminalActivity.THEME_FULLSCREEN, theme)) {
            applyFullscreen()
        }

        if (checkTheme(BaseTerminalActivity.THEME_TOOL_BAR_OVERLAY, theme)) {
            setToolbarOverlay()
        }
    }

    private fun applyFullscreen() {
        AppThemeHelper.fullscreen(this)
    }

    /**
     * Immerse also turns on the toolbar overlay, so it needs no separate THEME_TOOL_BAR_OVERLAY
     * bit.
     */
    private fun applyImmerseTheme() {
        log("applyNoToolBarTheme")
        AppThemeHelper.immerseDark(this)
        setToolbarOverlay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is read now but applied only after the toolbar is found, because the toolbar
        // helpers dereference mToolbar.
        val theme = intent.getIntExtra(BaseTerminalActivity.ARG_THEME, 0)
        setContentView(R.layout.activity_terminal)
        setup(intent)

        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        applyTheme(theme)
    }

    override fun onBackPressed() {
        // The fragment can consume the back press first; the activity handles it only when the
        // fragment returns false.
        if (mFragment is BaseFragment) {
            if ((mFragment as BaseFragment).onBackPressed())
                return
        }

        super.onBackPressed()
    }


    protected fun setup(intent: Intent) {
        val fName = getFragmentName(intent)

        try {
            // Reflection needs a fragment class with a public no-argument constructor. On any of
            // the caught errors, the stack trace is printed and mFragment stays null.
            val clazz = Class.forName(fName)
            val fragment = clazz.newInstance() as Fragment

            // The fragment sees all intent extras, including the fragment and theme keys.
            fragment.arguments = intent.extras

            startWithCompat(fragment)

            mFragment = fragment

            if (fragment is IMenu)
                menuId = fragment.menu

        } catch (ignore: ClassNotFoundException) {
            ignore.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    protected open fun getFragmentName(intent: Intent?): String {
        return intent?.getStringExtra(BaseTerminalActivity.ARG_FRAGMENT) ?: ""
    }

    fun startWithCompat(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.terminal_placeholder, fragment)
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button closes this activity instead of navigating to a parent.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return if (mFragment!!.onOptionsItemSelected(item)) true else super.onOptionsItemSelected(
            item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Clearing first stops items from an earlier menuId from piling up across invalidations.
        menu.clear()
        if (menuId == 0) {
            return super.onPrepareOptionsMenu(menu)
        }

        menuInflater.inflate(menuId, menu)

        return true
    }

    protected fun setMenuId(menu: Int) {
        menuId = menu
        // Makes onPrepareOptionsMenu run again with the new id.
        supportInvalidateOptionsMenu()
    }

    protected fun applyNoToolBarTheme() {
        //just hide it
        log("applyNoToolBarTheme")
        mToolbar!!.visibility = View.GONE
    }

    protected fun setToolbarOverlay() {
        // Gives the toolbar a dim transparent background and clears the placeholder's padding.
        mToolbar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.dim_transparent))
        val contentView = findViewById<View>(R.id.terminal_placeholder)
        if (contentView != null) {
            contentView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mFragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns true only when every bit of target is set in theme, and a zero target never matches.
     * For example, theme 4112 (THEME_IMMERSE or THEME_FULLSCREEN) with target 16 gives 4112 and 16
     * = 16, which is true; with target 1 it gives 0, which is false.
     */
    private fun checkTheme(target: Int, theme: Int): Boolean {
        return target != 0 && (theme and target) == target
    }
}
