/*
 * Helpers for GoPremiumFreeActivity: an adapter of a tier's sub-item icons, and two animator
 * listeners that finish an unlock and a points reward on screen. Both listeners act only when
 * their animation ends. They change the views they were given, and RewardedAnimationListener also
 * sets the activity's current points text. RewardedAnimationListener hands control back through
 * then only after its own fade-out has finished.
 */
package com.ss.berris.store

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ss.arison.views.AutoTypeTextView
import com.ss.berries.R
import com.ss.berris.impl.BerrisPreference
import com.ss.views.ProgressLineView

// Sub-items (widgets, plugins) of a tier: every point past the tier above unlocks the next pair (pair n at n points).
class ItemAdapter(private val itemOffset: Int, private val items: List<GoPremiumFreeActivity.ItemData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each tile is 64dp square, with a right margin of one eighth of that, so 8dp.
        val size = (parent.resources.displayMetrics.density * 64).toInt()
        val v = ImageView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { rightMargin = size / 8 }
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return object : RecyclerView.ViewHolder(v) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as ImageView).apply {
            setImageResource(items[position].drawable)
            // Items come in pairs, and position / 2 is the pair index. For example, with
            // itemOffset 2, positions 0 to 3 show at full opacity and position 4 onwards is dimmed
            // to 0.3.
            alpha = if (position / 2 in 0 until itemOffset) 1f else 0.3f
        }
    }
}

// Ends the fade of a tier's locked cover: shows the tier as unlocked.
class UnlockAnimatorListener(private val cover: View, private val progress: ProgressLineView, private val pt: Int,
                             private val subtitle: AutoTypeTextView, private val activity: GoPremiumFreeActivity,
                             private val title: TextView, private val icon: ImageView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        cover.visibility = View.GONE
        title.setTextColor(activity.resources.getColor(R.color.white))
        icon.setImageResource(R.drawable.ic_tick)
        subtitle.text = ""
        subtitle.input(activity.getString(R.string.item_unlock))
        // Moves the progress line to this tier's points, with an empty completion action.
        progress.setProgress(pt) {}
        // The unlock is reported only after the animation has ended.
        activity.report("unlocked")
    }
}

// After the "+n points" overlay has faded in: shows the new total, fades the overlay out, then runs [then].
class RewardedAnimationListener(private val pointsText: TextView, private val background: View, private val activity: GoPremiumFreeActivity,
                                private val points: TextView, private val layout: View, private val then: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // The listener is detached so the later fade-out on the same layout animator does not call
        // this method again.
        layout.animate().setListener(null)
        // Shows the watched-ad count as it is stored when the fade-in ends.
        activity.findViewById<TextView>(R.id.current_points_tv).text = BerrisPreference(activity).getWatchedAdCount().toString()
        points.animate().scaleX(1.3f).scaleY(1.3f).setDuration(300).start()
        // The enlarged total stays for 800 ms, then the three views fade out over 300 ms.
        layout.postDelayed({
            pointsText.animate().alpha(0f).setDuration(300).start()
            background.animate().alpha(0f).setDuration(300).start()
            layout.animate().alpha(0f).setDuration(300).withEndAction {
                layout.visibility = View.GONE
                // The scale is reset for the next reward before then runs.
                points.scaleX = 1f
                points.scaleY = 1f
                then()
            }.start()
        }, 800)
    }
}
