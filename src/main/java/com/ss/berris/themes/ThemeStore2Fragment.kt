/*
 * Shows a theme store screen with two lists: a three-column grid of themes from the server and the
 * local database, and a horizontal row of themes the user has already applied. On view creation it
 * fills both lists from the local database. It then decides from a remote-configured interval
 * whether to refresh from the server. Pull-to-refresh and load-more use the same loader: refresh
 * asks the server for themes newer than the first grid item, and load-more pages older themes from
 * the local store, querying the server only when that page is empty. New server themes are saved
 * locally and themes the grid already contains are merged in place. The host activity closes when
 * a ThemeAppliedEvent arrives or shortly after a store theme is applied.
 */
package com.ss.berris.themes

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.arison.configs.ThemeAppliedEvent
import com.ss.berries.R
import com.ss.berris.configs.ApplyThemeHelper
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.berris.market.CampaignHelper
import com.ss.berris.store.StoreReports
import com.ss.berris.terminal.TerminalActivity
import com.ss.common.WrapImageLoader
import com.ss.common.base.BaseFragment
import com.ss.common.base.BaseTerminalActivity

import configs.RemoteConfig

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISQuery
import indi.shinado.piping.saas.SaasFactory

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TreeSet

import kotlinx.android.synthetic.main.fragment_theme_store2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ThemeStore2Fragment : BaseFragment() {

    companion object {
        /**
         * Delegates with no wallpaper and the production server; a null pkg leaves the "package"
         * key out of the bundle.
         */
        fun start(context: Context, pkg: String? = context.packageName) {
            start(context, pkg, null)
        }

        /**
         * Packs the arguments into a Bundle and hosts this fragment in TerminalActivity with no
         * toolbar, in immersive mode; null pkg or wallpaper values are omitted, and isTestServer
         * is read back in onViewCreated.
         */
        fun start(context: Context, pkg: String?, wallpaper: String?, isTestServer: Boolean = false) {
            val b = Bundle()
            pkg?.run { b.putString("package", this) }
            wallpaper?.run { b.putString("wallpaper", this) }
            b.putBoolean("isTestServer", isTestServer)
            TerminalActivity.start(context, ThemeStore2Fragment::class.java, b, BaseTerminalActivity.THEME_NO_TOOL_BAR or BaseTerminalActivity.THEME_IMMERSE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_theme_store2, container, false)
    }

    private val hasPaidThemes = RemoteConfig().getBoolean(RemoteConfig.HAS_PAID_THEMES)

    private lateinit var bPref: BerrisPreference
    private lateinit var configs: InternalConfigs
    private var isPremium: Boolean = false

    /**
     * When true, loadThemes returns nothing, so paging skips the local database and every query
     * goes through SaasFactory with the test-server flag.
     */
    private var isTestServer = false
    private var ids: List<String>? = null
    /**
     * Adapter for the horizontal row of applied themes; each cell shows only the preview image,
     * with a placeholder while it loads.
     */
    private val mCollectionAdapter = object : BaseQuickAdapter<Theme2, BaseViewHolder>(R.layout.item_theme) {
        override fun convert(helper: BaseViewHolder, item: Theme2) {
            val iv = helper.getView<ImageView>(aris.hacker.launcher.terminal.R.id.screenshot)
            WrapImageLoader.getInstance().displayImage(item.previewUrl, com.ss.arison.R.drawable.theme_placeholder, iv)
        }
    }
    /**
     * Grid adapter with a single item type 0, which all themes use.
     */
    private val mThemeAdapter = object : BaseMultiItemQuickAdapter<Theme2, BaseViewHolder>() {
        init {
            addItemType(0, R.layout.item_theme)
        }

        override fun convert(helper: BaseViewHolder, item: Theme2) {
            val iv = helper.getView<ImageView>(aris.hacker.launcher.terminal.R.id.screenshot)
            // Test builds label every cell with the theme's server id; otherwise the first six
            // adapter positions get the editor-choice badge, so the badge follows position, not a
            // particular theme.
            if (Methods.isTestVersion() || Methods.isDogerVersion())
            {
                helper.setVisible(R.id.new_theme_tag, true)
                helper.setText(R.id.new_theme_tag, item.sId.toString())
            }else{
                helper.setVisible(R.id.new_theme_tag, helper.adapterPosition < 6)
                helper.setText(R.id.new_theme_tag, com.ss.arison.R.string.editor_choice)
            }
            // The lock icon is hidden for every theme.
            helper.setVisible(R.id.icon_locked, false)

            val url = item.previewUrl
            log("themeurl: $url")
            WrapImageLoader.getInstance().displayImage(url, com.ss.arison.R.drawable.theme_placeholder, iv)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with the unregister in onDestroyView, so onThemeApplied only fires while the view
        // exists.
        EventBus.getDefault().register(this)

        StoreReports.report(context, "store", "show")

        isTestServer = arguments?.getBoolean("isTestServer", false) ?: false
        bPref = BerrisPreference(context)

        isPremium = bPref.isPremiumVIP
        configs = InternalConfigs(context)
        ids = configs.newThemes.split(";")
        configs.clearNewThemes()

        // Pull-to-refresh always asks for themes newer than the first grid item.
        swipeRefreshLayout.setOnRefreshListener {
            loadThemesFromServer(true)
        }

        // With 6dp spacing each cell gets 6dp on top and 3dp on each side, so neighbouring cells
        // end up 6dp apart.
        app_theme_rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val spacing: Float = DisplayUtil.dip2px(context, 6f)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = spacing.toInt()
                outRect.left = (spacing / 2).toInt()
                outRect.right = (spacing / 2).toInt()
            }
        })
        app_theme_rv.layoutManager = GridLayoutManager(context, 3)
        app_theme_rv.adapter = mThemeAdapter
        // The position can fall outside the data, and getItem then yields null; onItemClicked
        // guards against that.
        app_theme_rv.addOnItemTouchListener(object : OnItemClickListener(){
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                onItemClicked(mThemeAdapter.getItem(position))
            }
        })

        // 4dp spacing gives 2dp on each side and no top offset, since this row scrolls
        // horizontally.
        my_collections_rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val spacing: Float = DisplayUtil.dip2px(context, 4f)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.left = (spacing / 2).toInt()
                outRect.right = (spacing / 2).toInt()
            }
        })
        my_collections_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        my_collections_rv.adapter = mCollectionAdapter
        // Tapping an applied theme re-applies it directly with the source "purchase", bypassing
        // the ConsumeThemeHelper path used by the grid.
        my_collections_rv.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val item = mCollectionAdapter.getItem(position)
                if (item != null) {
                    ApplyThemeHelper.applyTheme(context, item.configs, item.preview, item.sId, "purchase")
                }
            }
        })

        // Local data must load first: getTimestamp and loadThemes read the grid's first and last
        // items, so the first refresh and the first load-more page start from what the database
        // already holds.
        loadFromLocal()

        enableLoadMore()
        checkLoadThemes()

        loadCampaigns()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Closes the host activity for any ThemeAppliedEvent, including one posted from the collection
     * row.
     */
    @Subscribe
    fun onThemeApplied(event: ThemeAppliedEvent){
        activity?.finish()
    }

    /**
     * With cached themes, the refresh runs only once the whole minutes since lastThemesCheckTime
     * reach CHECK_THEMES_TIME_MIN. For example, 90 minutes against a threshold of 60 refreshes,
     * and 59,999 ms floors to 0 minutes. An empty Theme2 table always triggers a refresh.
     */
    private fun checkLoadThemes() {
        if (Select().from(Theme2::class.java).exists()) {
            val last = bPref.lastThemesCheckTime
            val min = (System.currentTimeMillis() - last) / 60000
            val should = RemoteConfig().getInt(RemoteConfig.CHECK_THEMES_TIME_MIN)
            log("should load: $min, $should")
            if (min >= should) {
                log("load themes")
                swipeRefreshLayout.isRefreshing = true
                loadThemesFromServer(true)
            }
        } else {
            log("no themes. load themes")
            swipeRefreshLayout.isRefreshing = true
            loadThemesFromServer(true)
        }
    }

    /**
     * Scrolling app_theme_rv near its end triggers an older-page request.
     */
    private fun enableLoadMore() {
        log("enableLoadMore")
        mThemeAdapter.setEnableLoadMore(true)

        mThemeAdapter.setOnLoadMoreListener({
            log("load more")
            loadThemesFromServer(false)
        }, app_theme_rv)
    }

    /**
     * The campaign group appears only when the success callback runs; the second callback does
     * nothing, so on failure the group keeps its layout visibility.
     */
    private fun loadCampaigns() {
        val activity = activity!!
        CampaignHelper(activity, bPref, null).displayCampaign(activity,
            RemoteConfig.CAMPAIGN_STORE, campaign_cardview, CampaignHelper.LAYOUT_LARGE, "store", {
            campaign_group.visibility = View.VISIBLE
        }, {})
    }

    /**
     * Assumes the adapter list is ordered newest first, so index 0 gives the refresh bound and the
     * last item gives the load-more bound. An empty list returns 0, which makes a refresh fetch
     * everything updated after the epoch.
     */
    private fun getTimestamp(mAdapter: BaseQuickAdapter<Theme2, *>, getLatest: Boolean): Long {
        if (mAdapter.data.isEmpty()) {
            return 0
        } else if (getLatest) {
            return mAdapter.data[0].updateTime
        } else {
            return mAdapter.data[mAdapter.data.size - 1].updateTime
        }
    }

    /**
     * A refresh always queries the server. Load-more prefers the next local page and falls back to
     * the server only when that page is empty.
     */
    private fun loadThemesFromServer(getLatest: Boolean) {
        log("loadThemesFromServer: $getLatest")

        if (!getLatest) {
            val localThemes = loadThemes()
            log("load from local: ${localThemes.size}")
            if (localThemes.isEmpty()) {
                loadFromServer(getLatest, mThemeAdapter) { this }
            } else {
                onDataLoaded(localThemes, getLatest, mThemeAdapter)
            }
        } else {
            loadFromServer(getLatest, mThemeAdapter) { this }
        }
    }

    private fun loadFromServer(getLatest: Boolean, mAdapter: BaseQuickAdapter<Theme2, *>, query: ISQuery.() -> ISQuery) {
        // Server calls can be triggered after the view is gone; the destroyed check keeps them
        // from touching released views.
        if (destroyed) {
            return
        }

        if (getLatest) {
            swipeRefreshLayout.isRefreshing = true
        }
        // The remote flag "load_more_enabled" (default true) can switch off server paging, which
        // ends load-more at once.
        if (!getLatest && !RemoteConfig().getBoolean(context, "load_more_enabled", true)) {
            log("load more disabled")
            mAdapter.loadMoreEnd()
            return
        }
        val timestamp = getTimestamp(mAdapter, getLatest)
        log("loadFromServer: ${Date(timestamp)}, $getLatest")

        // A refresh takes up to page() rows with updatedAt after the newest shown item, and
        // load-more takes rows before the oldest; both are sorted newest first. For example,
        // newest updateTime T returns at most 20 themes updated after T.
        var queryPage = if (getLatest) {
            SaasFactory.getThemes(context, isTestServer).greaterThan("updatedAt", Date(timestamp))
                .orderByDescending("updatedAt").limit(page())
        } else {
            SaasFactory.getThemes(context, isTestServer).lessThan("updatedAt", Date(timestamp))
                .orderByDescending("updatedAt").limit(page())
        }

        // Reports "store_r" for a refresh and "store_m" for load-more.
        ThemeLoadHelper.report(context, "store_${if(getLatest) "r" else "m"}")
        queryPage.query().find(object : IFoundCallback {
            override fun onFailed(msg: String?) {
                log("failed")

                // The callback can arrive after the view is destroyed, so it returns before
                // touching any view.
                if (destroyed) {
                    return
                }

                if (!getLatest) {
                    mAdapter.loadMoreEnd()
                } else {
                    swipeRefreshLayout.isRefreshing = false
                }
            }

            override fun found(list: MutableList<ISObject>?) {

                if (destroyed) {
                    return
                }

                if (getLatest) {
                    swipeRefreshLayout.isRefreshing = false
                }

                // An empty refresh result only stops the spinner; an empty load-more result marks
                // the end of paging.
                if (list == null || list.isEmpty()) {
                    log("not found")

                    if (!getLatest) {
                        mAdapter.loadMoreEnd()
                    }
                    return
                }
                log("found: ${list.size}")

                // The TreeSet drops duplicates and orders new themes by Theme2's own comparison,
                // not by server order, before they are added.
                val added = TreeSet<Theme2>()
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    log("has next")
                    val next = iterator.next()
                    val theme = Theme2(next)
                    // Invalid themes are neither saved nor shown.
                    if (theme.isValid) {
                        // contains and indexOf rely on Theme2 equality. A match is merged into the
                        // existing instance and rebound at the same index instead of being added
                        // again. Only unseen themes are saved to the database.
                        if (mAdapter.data.contains(theme)) {
                            log("update: ${theme.sId}")
                            //update
                            val indexOf = mAdapter.data.indexOf(theme)
                            val existing = mAdapter.data[indexOf]
                            existing.update(theme)
                            mAdapter.setData(indexOf, existing)
                        } else {
                            theme.save()
                            log("save: ${theme.sId}")
                            added.add(theme)
                        }
                    } else {
                        log("not valid: ${theme.sId}")
                    }
                }

                onDataLoaded(added, getLatest, mAdapter)
            }

        })
    }

    /**
     * A refresh prepends the batch and scrolls to the top, even when the batch is empty. Load-more
     * appends it, and an empty page ends paging while a non-empty one re-arms the next trigger.
     */
    private fun onDataLoaded(data: Collection<Theme2>, getLatest: Boolean, mAdapter: BaseQuickAdapter<Theme2, *>) {
        log("size: ${data.size}")

        if (getLatest) {
            mAdapter.addData(0, data)
            app_theme_rv.layoutManager?.scrollToPosition(0)
        } else {
            mAdapter.addData(data)
            if (data.isEmpty()) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * Splits the first local page into themes whose sId, as a string, appears in the
     * semicolon-separated appliedThemesIds and the rest. Applied ones go to the collection row,
     * the rest to the grid, and the empty hint shows when nothing is applied.
     */
    private fun loadFromLocal() {

        val idsStr = configs.appliedThemesIds
        val applied = idsStr.split(";")

        val themes = loadThemes()
        val remoteCollection = ArrayList<Theme2>()
        val localCollection = ArrayList<Theme2>()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        themes.forEach {
            log("local: ${it.sId}, ${format.format(it.lastUpdateTime)}")
            if (applied.contains(it.sId.toString())) {
                localCollection.add(it)
            } else {
                remoteCollection.add(it)
            }
        }
        mThemeAdapter.addData(remoteCollection)
        mCollectionAdapter.addData(localCollection)

        collection_empty_hint.visibility = if(localCollection.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Keyset paging over the local table: up to page() rows whose lastUpdateTime is older than the
     * grid's last item, newest first. An empty grid uses the current time, so the first page
     * starts with the newest stored themes.
     */
    private fun loadThemes(): List<Theme2> = if (isTestServer) {
        arrayListOf()
    } else {
        // next page of locally stored themes, older than the last one shown
        val size = mThemeAdapter.data.size
        val time = if (size > 0) mThemeAdapter.data[size - 1].lastUpdateTime else System.currentTimeMillis()
        Select().from(Theme2::class.java).where("lastUpdateTime < ?", time).limit(page())
            .orderBy("lastUpdateTime DESC").execute<Theme2>()
    }

    /**
     * Page size shared by the local and server queries.
     */
    private fun page(): Int {
        return 20
    }

    private fun onItemClicked(item: Theme2?) {
        if (item == null) {
            log("item is null")
            return
        }

        StoreReports.reportClick(context, "store", item.sId.toString())

        // Only themes that ApplyDefaultThemeHelper accepts are applied; for any other theme the
        // click is only reported.
        if (ApplyDefaultThemeHelper.available(context, item)) {
            // On success the theme moves from the grid to the collection row, and the activity
            // finishes after a 500 ms delay.
            ConsumeThemeHelper(activity!!, bPref.isPremiumVIP).applyTheme(null, item, "store", false) {
                mThemeAdapter.remove(item)
                mCollectionAdapter.addData(item)

                Handler().postDelayed({ activity?.finish() }, 500)
            }
        }
    }
}
