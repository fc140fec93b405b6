// Stand-in for Kotlin Android Extensions (no Maven plugin): the views of layout activity_interstitial_campaign, found in the activity.
package kotlinx.android.synthetic.main.activity_interstitial_campaign

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import aris.hacker.launcher.terminal.R

val Activity.campaign_title: TextView get() = findViewById(R.id.campaign_title)
val Activity.campaign_content: TextView get() = findViewById(R.id.campaign_content)
val Activity.campaign_cta: TextView get() = findViewById(R.id.campaign_cta)
val Activity.campaign_banner: ImageView get() = findViewById(R.id.campaign_banner)
val Activity.campaign_cancel: TextView get() = findViewById(R.id.campaign_cancel)
