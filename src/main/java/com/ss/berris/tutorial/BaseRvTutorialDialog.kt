package com.ss.berris.tutorial

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.berries.R
import com.ss.berris.IPremium
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.store.AdUnlocker
import com.ss.common.ads.AbsInterstitialAd
import com.ss.views.CodingTextView
import configs.RemoteConfig
import indi.shinado.piping.bridge.IConfigBridge.Status
import indi.shinado.piping.config.InternalConfigs

/**
 * A step of the look tutorial (also opened from the config menu): a grid of previews; picking one previews it on the
 * launcher, the button applies it (premium, unlocked or after an ad); leaving without applying restores the look.
 * [top]: the dialog sits at the top, the part it changes being lower; [showStep]: the title shows the tutorial step.
 */
abstract class BaseRvTutorialDialog(
    val activity: Activity, private val tag: String, private val top: Boolean,
    val tutorial: Boolean, private val showStep: Boolean, private val ad: AbsInterstitialAd?
) : Dialog(activity, com.ss.views.R.style.MGDialog_Translucent) {

    val configs = InternalConfigs(activity)
    val remoteConfig = RemoteConfig()
    val isPremium = BerrisPreference(activity).isPremiumVIP()
    var selection = -1
    private var clicks = 0
    private var rewarded = false
    private var callback: ((Boolean, Boolean, Int) -> Unit)? = null

    abstract fun getData(): List<Int>
    abstract fun clear()
    abstract fun preview()
    abstract fun click()
    abstract fun getGridSize(): Int
    abstract fun getIndex(): Int
    abstract fun getSubtitles(): Int

    /** Shows the step, or with [skip] goes on at once as not applied; [then] gets (applied, rewarded, clicks). */
    fun show(skip: Boolean, then: (Boolean, Boolean, Int) -> Unit = { _, _, _ -> }) {
        callback = then
        if (skip) then(false) else doShow()
    }

    open fun doShow() {
        setContentView(R.layout.dialog_tutorial_rv)
        window?.setGravity(if (top) Gravity.TOP else Gravity.BOTTOM)
        val texts = context.resources.getStringArray(getSubtitles())
        findViewById<TextView>(R.id.tutorial_title).text = if (tutorial && showStep) "[${getIndex()}/6] ${texts[0]}" else texts[0]
        findViewById<TextView>(R.id.tutorial_subtitle).text = texts.getOrElse(1) { "" }
        val adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_tutorial_preview, getData()) {
            override fun convert(helper: BaseViewHolder, item: Int) {
                bind(helper.getView(R.id.tutorial_preview), item)
                helper.itemView.isSelected = helper.adapterPosition == selection
            }
        }
        findViewById<RecyclerView>(R.id.tutorial_rv).let {
            it.layoutManager = GridLayoutManager(context, getGridSize())
            it.adapter = adapter
            it.addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(a: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    selection = position
                    clicks++
                    adapter.notifyDataSetChanged()
                    preview()
                }
            })
        }
        findViewById<View>(R.id.btn_apply).setOnClickListener { if (selection >= 0) click() }
        findViewById<View>(R.id.btn_skip).setOnClickListener { dismiss() }
        setOnDismissListener {
            if (!rewarded) clear()
            then(rewarded)
        }
        TutorialLog.log(context, "${tag}_show")
        show()
    }

    /** draws an item of getData() */
    open fun bind(view: ImageView, item: Int) = view.setImageResource(item)

    /** The step is over; tells once whether it was applied. */
    fun then(applied: Boolean) {
        val c = callback ?: return
        callback = null
        TutorialLog.log(context, "${tag}_$applied")
        c(applied, rewarded, clicks)
    }

    /** Unlocks the selection for an interstitial ad (the given one first). */
    fun load() = unlock(false)

    /** Unlocks the selection for a rewarded video. */
    fun loadRewardVideo() = unlock(true)

    private fun unlock(video: Boolean) {
        if (isPremium) return onRewarded()
        val button = findViewById<CodingTextView>(R.id.button_ctv)
        button?.setTextAutoTyping(context.getString(R.string.please_wait)) {}
        AdUnlocker(activity, ad).start(video) { status ->
            when (status) {
                Status.APPLIED -> onRewarded()
                Status.AD_DISABLED -> (activity as? IPremium)?.goPremium(false, tag) { if (it) onRewarded() }
                else -> {
                    button?.reset()
                    button?.setText(com.ss.arison.R.string.apply)
                    Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** The selection may be applied now. */
    open fun onRewarded() {
        rewarded = true
        TutorialLog.log(context, "${tag}_rewarded")
    }
}

/** the items unlocked for free (BerrisPreference.getUnlockedItems), read as a property by the steps */
internal val BerrisPreference.unlockedItems: String get() = getUnlockedItems()
