/*
 * Runs a screen where the user earns points by watching rewarded video ads and unlocks tiers of
 * extras as the points cross per-tier costs, with premium as the last tier. Points are kept in
 * BerrisPreference and mirrored in watchedAdCount, which the list adapter reads while binding
 * rows. A reward flows from the ad listener (granted only after the ad closes) to onRewarded,
 * which persists the points, plays the "+N" overlay and then calls animateRecyclerView to record
 * unlocks and rebind the list. Pressing back early opens a lucky-wheel dialog whose ad reward
 * spins the wheel and feeds the chosen amount into the same onRewarded path.
 */
package com.ss.berris.store

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import billing.PremiumDialog

import com.bluehomestudio.luckywheel.LuckyWheel
import com.bluehomestudio.luckywheel.WheelItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.arison.views.AutoTypeTextView
import com.ss.berries.R
import com.ss.berris.ads.AdType
import com.ss.berris.analystics.Analystics
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.helper.WebsiteUtil
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.common.ads.AdsManager
import com.ss.common.ads.RewardedAdListener
import com.ss.common.base.AppThemeHelper
import com.ss.common.base.BaseActivity
import com.ss.views.ProgressLineView

import dimension.FlavorHelper

import org.greenrobot.eventbus.EventBus

class GoPremiumFreeActivity : BaseActivity() {

    /**
     * Tier keys by position: index i here pairs with costs[i], banners[i], titles[i] and lists[i],
     * and the last index is the tier that grants premium in animateRecyclerView.
     */
    private val ids = arrayOf("color", "textSize", "typeface",  "result", "console", "keyboard", "widget", "plugin", "plugin", "premium")
    /**
     * Point threshold per tier, read from resources in onCreate; the resource must hold exactly as
     * many entries as ids, since onCreate indexes it by ids and indexes ids by it.
     */
    private lateinit var costs: IntArray

    private lateinit var from: String
    private lateinit var bPref: BerrisPreference
    /**
     * Total points from preferences; updated only through bPref.addWatchedAdCount so the stored
     * value and this copy stay equal.
     */
    private var watchedAdCount: Int = 0
    /**
     * Points gained in this activity instance only; it gates the lucky draw on back and is
     * reported on destroy.
     */
    private var count: Int = 0
    private var earningPoints: Boolean = false

    /**
     * Adapter positions whose unlock has already been shown, so the fade-out of the lock cover
     * plays once per tier and rebinding shows the static unlocked state.
     */
    private val animatedPositions = HashSet<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppThemeHelper.immerse(this)
        setContentView(R.layout.activity_get_free_premium)

        // Empty when no extra was passed; the value becomes part of every analytics event name via
        // report.
        from = intent.getStringExtra("from") ?: ""

        bPref = BerrisPreference(this)
        watchedAdCount = bPref.getWatchedAdCount()
        findViewById<TextView>(R.id.current_points_tv).text = watchedAdCount.toString()

        costs = resources.getIntArray(R.array.free_premium_cost)
        val banners = arrayOf(R.drawable.free_premium_1, R.drawable.free_premium_2,
                R.drawable.free_premium_3, R.drawable.free_premium_4, R.drawable.free_premium_5,
                R.drawable.free_premium_6, R.drawable.free_premium_bcg, R.drawable.free_premium_bcg,
                R.drawable.free_premium_bcg, R.drawable.free_premium_10)

        // Only the three tiers at indices 6 to 8 carry a horizontal row of sub-items; each
        // ItemData id is later joined to its tier id to form the unlock key.
        val lists = arrayOf<ArrayList<ItemData>?>(null, null, null, null, null, null,
                arrayListOf(ItemData(2, R.drawable.c_widget_matrix), ItemData(3, R.drawable.c_widget_map),
                        ItemData(4, R.drawable.c_widget_notification), ItemData(5, R.drawable.c_widget_ironman),
                        ItemData(7, R.drawable.c_widget_ironman2), ItemData(8, R.drawable.world_map1),
                        ItemData(9, R.drawable.world_map2), ItemData(10, R.drawable.world_map4)),
                arrayListOf(ItemData(20, R.drawable.plugin_linear0), ItemData(21, R.drawable.plugin_linear1),
                        ItemData(5, R.drawable.plugin_matrix), ItemData(9, R.drawable.plugin_hacker),
                        ItemData(11, R.drawable.plugin_beth), ItemData(12, R.drawable.plugin_cyber),
                        ItemData(22, R.drawable.plugin_h2ck), ItemData(13, R.drawable.plugin_seth),
                        ItemData(14, R.drawable.plugin_blue), ItemData(7, R.drawable.plugin_code),
                        ItemData(8, R.drawable.plugin_terminal), ItemData(15, R.drawable.plugin_h2d),
                        ItemData(3, R.drawable.plugin_folder), ItemData(16, R.drawable.plugin_h2d0),
                        ItemData(6, R.drawable.plugin_memory), ItemData(4, R.drawable.plugin_map),
                        ItemData(17, R.drawable.plugin_h2d1), ItemData(18, R.drawable.plugin_h3d),
                        ItemData(19, R.drawable.plugin_hud), ItemData(23, R.drawable.plugin_tech)),
                arrayListOf(ItemData(25, R.drawable.plugin_ironman), ItemData(10, R.drawable.plugin_radar),
                        ItemData(26, R.drawable.plugin_agent), ItemData(1, R.drawable.plugin_my_location),
                        ItemData(2, R.drawable.plugin_globe), ItemData(24, R.drawable.plugin_irm2),
                        ItemData(27, R.drawable.plugin_bat), ItemData(28, R.drawable.plugin_bat_plane),
                        ItemData(29, R.drawable.plugin_bat_suit), ItemData(30, R.drawable.plugin_wakanda),
                        ItemData(31, R.drawable.plugin_bp), ItemData(33, R.drawable.plugin_scan_body),
                        ItemData(34, R.drawable.plugin_encrypt), ItemData(35, R.drawable.plugin_edex),
                        ItemData(36, R.drawable.plugin_world_map), ItemData(37, R.drawable.plugin_camo),
                        ItemData(38, R.drawable.plugin_p38), ItemData(39, R.drawable.plugin_p39),
                        ItemData(40, R.drawable.plugin_p40), ItemData(41, R.drawable.plugin_p41)), null)


        // Tiers already paid for before this screen opened are marked as animated, so only tiers
        // reached during this visit play the unlock animation.
        for (i in ids.indices) {//set lock animation states
            val requiredCount = costs[i]
            if (watchedAdCount >= requiredCount) {
                animatedPositions.add(i)
            }
        }

        val titles = resources.getStringArray(R.array.free_premium_titles)

        //update data
        adapter.setNewData(costs.indices.map {
            // Rows are built from the cost array's indices, one Data per tier.
            Data(ids[it], banners[it],
                    titles[it], costs[it], lists[it])
        })

        //set adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


        findViewById<LinearLayout>(R.id.btn_earn_points).setOnClickListener {
            // In test builds points are granted directly without loading an ad.
            if (Methods.isTestVersion()) {
                onRewarded()
            } else {
                loadRewardVideo()
            }
        }

        findViewById<TextView>(R.id.btn_go_premium).setOnClickListener {
            PremiumDialog.show(this, "freePremium")
        }

        report("show")
    }

    /**
     * Locks the earn button into a loading state until the ad loads or fails; points are granted
     * only after the ad closes and only if the network reported a reward.
     */
    private fun loadRewardVideo() {
        log("loadRewardVideo")
        findViewById<LinearLayout>(R.id.btn_earn_points).isEnabled = false
        findViewById<TextView>(R.id.button_ctv).setText(R.string.loading)
        findViewById<ProgressBar>(R.id.progress_earn_point).visibility = View.VISIBLE
        AdsManager.getRewardedAd()?.apply {
            load(this@GoPremiumFreeActivity, AdType.typeToId(this@GoPremiumFreeActivity, AdType.REWARDED_VIDEO_PREMIUM), object : RewardedAdListener {
                override fun onRewardedVideoAdLoaded() {
                    log("onRewardedVideoAdLoaded")
                    resumeButtonStatus()
                    report("showVideo")
                    // Shows the same rewarded ad object that was just loaded.
                    this@apply.show()
                }

                override fun onRewardedVideoAdOpened() {
                    log("onRewardedVideoAdOpened")
                }

                override fun onRewardedVideoStarted() {
                    log("onRewardedVideoStarted")
                }

                override fun onRewardedVideoAdClosed() {
                    log("onRewardedVideoAdClosed")
                    earningPoints = false
                    // The reward is applied on close rather than in onRewarded so the points
                    // overlay appears after the ad is dismissed; the flag is reset so one view
                    // grants one point.
                    if (hasReward) {
                        hasReward = false
                        onRewarded()
                    }
                }

                // Set by onRewarded(amount) below; the network amount is ignored and the
                // activity's default of one point is used.
                var hasReward = false

                override fun onRewarded(amount: Int) {
                    log("onRewarded:" + amount)
                    hasReward = true
                }

                override fun onRewardedVideoAdLeftApplication() {
                    log("onRewardedVideoAdLeftApplication")
                }

                override fun onRewardedVideoAdFailedToLoad(i: Int) {
                    log("onRewardedVideoAdFailedToLoad:" + i)
                    report("error")
                    resumeButtonStatus()
                    // The error code from the ad network is shown as is.
                    Toast.makeText(this@GoPremiumFreeActivity, "Error: " + i, Toast.LENGTH_LONG).show()
                }

                override fun onRewardedVideoCompleted() {
                    log("onRewardedVideoCompleted")
                }
            })
        }
    }

    /**
     * Shows a dialog whose confirm button opens the flavor's APK link; either button dismisses it
     * and the dismiss listener then closes this activity.
     */
    private fun becomePremium() {
        val dialog = Dialog(this, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium2)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            WebsiteUtil.start(this, FlavorHelper.getAPKUrl(this, packageName))
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btn_dismiss).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { finish() }
    }

    /**
     * Binds one tier row: progress bar, lock cover, title colour, subtitle and icon depend on
     * watchedAdCount against the tier cost.
     */
    private val adapter = object : BaseQuickAdapter<Data, BaseViewHolder>(R.layout.item_go_premium_free) {
        override fun convert(helper: BaseViewHolder, item: Data) {
            helper.setImageResource(R.id.banner, item.banner)
            helper.setText(R.id.title, item.title)
            val tv = helper.getView<TextView>(R.id.title)
            val subtitle = helper.getView<AutoTypeTextView>(R.id.subtitle)
            val icon = helper.getView<ImageView>(R.id.icon)

            // Percent toward the tier, capped at 100; for example 3 points against a cost of 8
            // gives 3 / 8 * 100 = 37.5, truncated to 37.
            val pt = if (watchedAdCount >= item.cost) 100 else (watchedAdCount.toFloat() / item.cost.toFloat() * 100).toInt()
            val animation = helper.getView<ProgressLineView>(R.id.progressLineView)
            if (watchedAdCount >= item.cost) {
                // First bind after the tier was reached: the position is recorded before the
                // animation starts, so a rebind during the 700 ms fade does not start a second
                // one.
                if (!animatedPositions.contains(helper.adapterPosition)) {
                    animatedPositions.add(helper.adapterPosition)
                    val coverView = helper.getView<View>(R.id.locked_cover)
                    coverView.visibility = View.VISIBLE
                    coverView.alpha = 1f
                    // UnlockAnimatorListener finishes the unlocked look once the cover has faded.
                    coverView.animate().alpha(0f).setDuration(700L)
                            .setListener(UnlockAnimatorListener(coverView, animation, pt, subtitle, this@GoPremiumFreeActivity, tv, icon)).start()
                } else {
                    // Already-unlocked rows skip the animation and are drawn straight in their
                    // final state.
                    helper.setVisible(R.id.locked_cover, false)

                    tv.setTextColor(resources.getColor(R.color.white))
                    subtitle.setText(R.string.item_unlock)
                    icon.setImageResource(R.drawable.ic_tick)
                    animation.setUpProgress(pt)
                }


            } else {
                helper.setVisible(R.id.locked_cover, true)

                tv.setTextColor(resources.getColor(R.color.white_trans))
                tv.setCompoundDrawables(null, null, null, null)
                subtitle.text = getString(R.string.watch_x_ad, item.cost)
                icon.setImageResource(R.drawable.ic_locked);

                // Locked rows animate the bar to the partial percent.
                animation.setProgress(pt) {}
            }

            val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
            item.items?.apply {
                // Sub-item rows are paced by the cost of the row above; index 0 never has a list,
                // so the position minus one stays valid.
                val itemCost = data[helper.adapterPosition - 1].cost//item above
                val itemOffset = watchedAdCount - itemCost
                recyclerView.visibility = View.VISIBLE
                recyclerView.layoutManager = LinearLayoutManager(this@GoPremiumFreeActivity, RecyclerView.HORIZONTAL, false)
                // itemOffset is how many points have been earned past the row above's cost, and
                // ItemAdapter uses it to decide which sub-items show as unlocked.
                recyclerView.adapter = ItemAdapter(itemOffset, item.items)
            } ?: let {
                recyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * id is joined to the tier's string id (for example "widget" and 7 give "widget7") when it is
     * saved as an unlocked item.
     */
    class ItemData(val id: Int, val drawable: Int)

    class Data(val id: String, val banner: Int, val title: String, val cost: Int, val items: ArrayList<ItemData>? = null)

    /**
     * Back opens the lucky draw while this visit has earned at most 3 points; beyond that, back
     * behaves normally.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && count <= 3) {
            showLuckyDraw()
            true
        } else super.onKeyDown(keyCode, event)
    }

    private fun showLuckyDraw() {
        report("LD_show")
        val dialog = Dialog(this, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_earn_points_wheel)
        dialog.show()

        val wheel = dialog.findViewById<LuckyWheel>(R.id.luckyWheel)
        val color1 = Color.parseColor("#ffd38d")
        val color2 = Color.parseColor("#dc8e10")

        // Points per wheel slot, in the same order as the wheel items added below, so the selected
        // index picks the award.
        val results: Array<Int> = arrayOf(2, 5, 2, 5, 2, 10, 2, 20)

        wheel.addWheelItems(arrayListOf(
                WheelItem(color1, BitmapFactory.decodeResource(resources, R.drawable.point_2), ""),
                WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_5), ""),
                WheelItem(color1, BitmapFactory.decodeResource(resources, R.drawable.point_2), ""),
                WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_5), ""),
                WheelItem(color1, BitmapFactory.decodeResource(resources, R.drawable.point_2), ""),
                WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_10), ""),
                WheelItem(color1, BitmapFactory.decodeResource(resources, R.drawable.point_2), ""),
                WheelItem(color2, BitmapFactory.decodeResource(resources, R.drawable.point_20), "")
        ))

        val goButton = dialog.findViewById<View>(R.id.btn_go)
        goButton.setOnClickListener {
            report("LD_click")
            log("loadRewardVideo")
            goButton.isEnabled = false
            dialog.findViewById<TextView>(R.id.btn_go_text).setText(R.string.loading)
            dialog.findViewById<View>(aris.hacker.launcher.terminal.R.id.progress_earn_point).visibility = View.VISIBLE
            AdsManager.getRewardedAd()?.apply {
                load(this@GoPremiumFreeActivity, AdType.typeToId(this@GoPremiumFreeActivity, AdType.REWARDED_VIDEO_PREMIUM), object: RewardedAdListener {
                    override fun onRewardedVideoAdLoaded() {
                        log("onRewardedVideoAdLoaded")
                        goButton.isEnabled = true
                        dialog.findViewById<TextView>(R.id.btn_go_text).setText(R.string.go)
                        dialog.findViewById<View>(aris.hacker.launcher.terminal.R.id.progress_earn_point).visibility = View.GONE
                        report("showVideo")
                        this@apply.show()

                    }

                    override fun onRewardedVideoAdOpened() {
                        log("onRewardedVideoAdOpened")
                    }

                    override fun onRewardedVideoCompleted() {
                        log("onRewardedVideoMGCompleted")
                    }

                    override fun onRewardedVideoStarted() {
                        log("onRewardedVideoStarted")
                    }

                    override fun onRewardedVideoAdClosed() {
                        log("onRewardedVideoAdClosed")
                        earningPoints = false

                        if (hasReward) {
                            hasReward = false
                            // Spinning starts only once a rewarded ad has closed with a reward;
                            // the selection listener then awards the slot's points through
                            // onRewarded.
                            wheel.startLuckyWheelWithRandomTarget()
                            wheel.setLuckyRoundItemSelectedListener {
                                val index = wheel.currentSelectedItem
                                report("LD_result_${results[index]}")
                                goButton.isEnabled = true
                                dialog.findViewById<TextView>(R.id.btn_go_text).setText(R.string.go)
                                dialog.findViewById<View>(aris.hacker.launcher.terminal.R.id.progress_earn_point).visibility = View.GONE
                                this@GoPremiumFreeActivity.onRewarded(results[index])
                            }
                        }
                    }

                    private var hasReward = false
                    override fun onRewarded(amount: Int) {
                        log("onRewarded:" + amount)
                        hasReward = true
                    }

                    override fun onRewardedVideoAdLeftApplication() {
                        log("onRewardedVideoAdLeftApplication")
                    }

                    override fun onRewardedVideoAdFailedToLoad(i: Int) {
                        log("onRewardedVideoAdFailedToLoad:" + i)
                        report("error")
                        goButton.isEnabled = true
                        dialog.findViewById<TextView>(R.id.btn_go_text).setText(R.string.go)
                        dialog.findViewById<View>(aris.hacker.launcher.terminal.R.id.progress_earn_point).visibility = View.GONE

                        Toast.makeText(this@GoPremiumFreeActivity,
                                "Error: " + i, Toast.LENGTH_LONG).show()
                    }
                })

            }

        }

        // Cancelling the wheel dialog, for example by pressing back again, closes the whole
        // activity.
        dialog.setOnCancelListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The event name carries the points earned during this visit, such as "leave_0" when
        // nothing was earned.
        report("leave_" + count)
    }

    companion object {
        /**
         * Launches this screen with the caller's tag, which report adds to every event name.
         */
        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, GoPremiumFreeActivity::class.java).putExtra("from", from))
        }
    }

    /**
     * Adds pt to the session count and to the stored total; addWatchedAdCount returns the new
     * total, which replaces the cached copy.
     */
    internal fun onRewarded(pt: Int = 1) {
        report("gained$pt")
        count += pt
        watchedAdCount = bPref.addWatchedAdCount(pt)
        log("onRewarded. watchedAdCount: $watchedAdCount")

        // The list is refreshed only after the points overlay finishes, so unlock animations play
        // after it.
        showRewardedAnimation(pt) {
            animateRecyclerView()
        }

    }

    /**
     * Scans tiers from last to first and handles only the highest tier the total has reached, then
     * stops; for example with a total at or above the last cost it grants premium and skips all
     * lower tiers.
     */
    private fun animateRecyclerView() {
        for (n in ids.indices.reversed()) {
            val cost = costs[n]

            log("check cost: $cost")
            if (watchedAdCount >= cost) {
                if (n == ids.size-1) {//premium
                    // Premium is stored, announced on the EventBus for other screens, and
                    // confirmed with a dialog that closes this activity.
                    bPref.setPremiumVIP(true)
                    EventBus.getDefault().post(PremiumChangeEvent(true))
                    report("premium")
                    becomePremium()
                }

                val id = ids[n]
                // addUnlockedItems runs while this log string is built, so the tier id is saved
                // here; dropping the log call would drop the unlock.
                log("onRewarded. update $id, $cost, ${bPref.addUnlockedItems(id)}")

                adapter.data.apply {
                    //find its sub item
                    if (n < ids.size - 1) {
                        // The sub-item list tied to tier n lives in the next row, matching how
                        // convert pairs a list with the cost of the row above.
                        val item = this[n + 1]
                        if (item.items != null) {
                            val itemId = item.id
                            val itemOffset = watchedAdCount - cost
                            if (itemOffset > 0) {
                                // Two sub-items are unlocked per point past the cost; for example
                                // 2 extra points on the widget list give index 4 and 5, saved as
                                // "widget7;widget8".
                                val first = itemOffset*2
                                val itemId1 = item.items[first].id
                                // When the first index is the list's last element the second key
                                // gets an empty suffix.
                                val itemId2 = if (first+1 < item.items.size) item.items[first+1].id else ""
                                // As above, the unlock is saved through the call inside the log
                                // message.
                                log("onRewarded. update $id, $itemOffset, $cost, ${bPref.addUnlockedItems(itemId + itemId1 + ";" + itemId + itemId2)}")
                            }

                        }
                    }
                }

                // Scrolls to the tier just reached so its unlock animation is on screen.
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(n)
                break
            }
        }

        // Rebinding all rows lets convert find newly reached positions not yet in
        // animatedPositions and animate them.
        adapter.notifyDataSetChanged()
    }

    /**
     * Resets the overlay's alpha values, sets the "+pt" text and fades the overlay in over 450 ms;
     * RewardedAnimationListener takes over from there and calls then.
     */
    private fun showRewardedAnimation(pt: Int, then: () -> Unit) {

        val layout = findViewById<View>(R.id.layout_rewarded_points)

        val background = findViewById<View>(R.id.bcg_rewarded_points).apply {
            alpha = 1f
        }

        layout.alpha = 0f
        layout.visibility = View.VISIBLE

        val pointsText = findViewById<TextView>(R.id.rewarded_points_text).apply {
            alpha = 1f
        }
        val points = findViewById<TextView>(R.id.rewarded_points_number).apply {
            text = "+$pt"
        }

        layout.animate().alpha(1f).setDuration(450).setListener(RewardedAnimationListener(pointsText, background, this, points, layout, then)).start()

    }

    internal  fun report(msg: String) {
        // Event names follow "p4free_<from>_<msg>"; with from "settings" the show event is
        // "p4free_settings_show".
        Analystics.report(this, "p4free_${from}_$msg")
    }

    /**
     * Returns the earn button to its idle state after the ad has loaded or failed.
     */
    private fun resumeButtonStatus() {
        findViewById<LinearLayout>(R.id.btn_earn_points).isEnabled = true
        findViewById<TextView>(R.id.button_ctv).setText(R.string.watch_ad)
        findViewById<ProgressBar>(R.id.progress_earn_point).visibility = View.GONE

    }

}
