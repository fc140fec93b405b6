/*
 * Receives Firebase data messages and turns each one into a notification, a launcher-side event or
 * a theme action, chosen by the integer "action" field. onMessageReceived dispatches the message.
 * Most branches build an FcmPayload and end in notify, which either posts a PushNotificationEvent
 * on EventBus or builds a system notification in popupNotification. Payloads that carry an image
 * go through WrapImageLoader on the main-thread handler first, and notify is called from the load
 * callback. Steps along the way report to Analystics under "Push2", keyed by the payload id, from
 * "received" through to "onAris" or "onSystem".
 */
package fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.widget.ImageView

import androidx.core.app.NotificationCompat

import com.activeandroid.query.Select
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.arison.R
import com.ss.arison.configs.HasNewThemeEvent
import com.ss.berris.analystics.Analystics
import com.ss.berris.helper.LaunchHelper
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.berris.themes.Theme2
import com.ss.common.Logger
import com.ss.common.NotificationHelper
import com.ss.common.WrapImageLoader
import com.ss.common.util.CommonUtil
import com.ss.utils.BitmapUtil
import com.ss.utils.RelativeIcon
import com.bravonex.ApplyDailyThemeHelper
import com.bravonex.another.ptsd.alarm.XAnalysis

import configs.RemoteConfig

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.SaasFactory
import indi.shinado.piping.utils.DisplayUtil

import java.util.Date

import jp.wasabeef.blurry.Blurry

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Created without an explicit looper, so it binds to the thread that constructs the service,
     * which is the main thread. Message callbacks run off the main thread, and posting here moves
     * image loading and ImageView creation back onto it.
     */
    private val handler = Handler()

    /**
     * The new token is only logged here and is not sent anywhere else by this class.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        log("token: $token")
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        // Reported before any filtering, so this count includes messages that are dropped further
        // down.
        report(this, "f", "received")
        val data = msg.data
        // A missing "action" becomes 0, which takes the generic onMessage path.
        val action = data["action"]?.toInt() ?: 0
        // The remote value is a semicolon-separated list compared as strings. For example, "2;5"
        // lets actions 2 and 5 through even when the app is the default home.
        val displayWhenHomeSetActions = RemoteConfig().getString(RemoteConfig.DISPLAY_PUSH_WHEN_HOME_SET).split(";")
        val displayWhenHomeSet = action.toString() in displayWhenHomeSetActions
        log("received : $action, displayWhenHomeSet: $displayWhenHomeSet")
        // When the app is the default home and the action is not whitelisted, the message is only
        // reported as "homeSet" and dropped. Actions 0 and 1 carry their own text in the data map,
        // while the other actions build fixed payloads.
        if (isDefaultHomeSet() && !displayWhenHomeSet){
            report(this, "", "homeSet")
        }else if(action == 0 || action == 1) onMessage(data)
        else if (action == FcmPayload.ACTION_UNLOCK) unlock()
        else if (action == FcmPayload.ACTION_THEMES) displayThemes()
        else if(action == FcmPayload.ACTION_BLOG) displayTutorial()
        else if(action == FcmPayload.ACTION_MEMORY) displayMemory()
        else if(action == FcmPayload.ACTION_TEST) {
            // Test pushes show the themes notification only on test builds and are otherwise
            // ignored without a report.
            if (Methods.isTestVersion()) {
                displayThemes()
            }
        }
        else if(action == FcmPayload.ACTION_NEW_THEME2_HOT_FIX) {
            // The theme arrives as a JSON string under the "theme" key. A missing or empty value
            // is reported as error2, and an unparseable one as error1.
            handler.post {
                val rawTheme = data["theme"]
                log("theme: $rawTheme")
                if(rawTheme.isNullOrEmpty()) {
                    report(this, "new_theme", "error2")
                    return@post
                }
                val theme = parseTheme(rawTheme)?: run {
                    report(this, "new_theme", "error1")
                    return@post
                }
                log("theme: $theme")
                // The theme is stored locally before the new-theme notification is built from it.
                theme.save()
                displayTheme(theme)
            }
        }
        else if(action == FcmPayload.ACTION_APPLY_THEME) {
            handler.post {
                val context = this
                val preferences = BerrisPreference(context)
                // The X alarm is disabled before the premium and home checks, so this runs even
                // when no theme ends up being applied.
                preferences.disableXAlarm()
                if (preferences.isPremiumVIP()) {
                    XAnalysis.report(context, "isPremium")
                    return@post
                }
                val helper = LaunchHelper(context)
                if(helper.isDefaultHomeSet()) {
                    // Defaults to true, so when the remote value is absent a set default home
                    // skips the daily theme.
                    if (RemoteConfig().getBoolean(context, RemoteConfig.ALARM_IGNORE_ON_HOME_SET, true)) {
                        XAnalysis.report(context, "home_set")
                        return@post
                    }
                }
                val applyDailyThemeHelper = ApplyDailyThemeHelper()
                // "push" is passed to the helper as the source label for this load.
                applyDailyThemeHelper.loadTheme(context, "push")
            }
        }
    }

    /**
     * Requires all seven keys with the right types. A missing key, such as "sId", or a string in
     * "minVersion" makes a JSONObject getter throw, which is caught and turned into null.
     */
    private fun parseTheme(string: String): Theme2? {
        return try {
            val jsonObject = JSONObject(string)
            Theme2().apply {
                configs = jsonObject.getString("configs")
                minVersion = jsonObject.getInt("minVersion")
                packageName = jsonObject.getString("packageName")
                preview = jsonObject.getString("preview")
                lastUpdateTime = jsonObject.getLong("lastUpdateTime")
                sId = jsonObject.getInt("sId")
                subPackageName = jsonObject.getString("subPackageName")
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Every field except the two integers may be null. Any exception while building or dispatching
     * the payload, such as a non-numeric "shouldGoSplash", is reported as "error", and nothing is
     * shown.
     */
    private fun onMessage(data: Map<String, String>) {
        try {
            val payload = FcmPayload(
                data["id"],
                data["title"],
                data["body"],
                data["link"],
                data["icon"],
                data["image"],
                data["action"]?.toInt() ?: 0,
                data["shouldGoSplash"]?.toInt() ?: 0
            )
            log(payload.toString())
            report(this, payload.id?:"" , "parsed")
            // With an image, the notification is shown later from the loader callback. Without
            // one, it is shown immediately on the calling thread.
            if(payload.image != null) handler.post { loadImage(payload) } else notify(payload)
        } catch (e: Exception) {
            report(this, "f", "error")
        }
    }

    /**
     * Returns the first install time in milliseconds since the epoch. The return inside apply
     * exits the whole function.
     */
    private fun getInstalledTime(): Long {
        getPackageManager().getPackageInfo(packageName, 0).apply {
            return this.firstInstallTime
        }
    }

    /**
     * Expects a remote JSON object that maps step numbers as strings to payloads, such as {"0":
     * {...}, "1": {...}}. A blank or malformed value yields null.
     */
    private fun getTutorials(): Map<String, FcmPayload>? {
        val json = RemoteConfig().getString(RemoteConfig.TUTORIAL_BLOG_LIST)
        if(json.isNotBlank()) {
            try {
                return Gson().fromJson(json, object : TypeToken<Map<String, FcmPayload?>?>() {}.type)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * The stored tutorial step is looked up as a string key. The step advances only when an entry
     * exists for it, and that happens before the notification is shown.
     */
    private fun displayTutorial() {
        val tutorials = getTutorials();
        tutorials?.let{
            val internalConfigs = InternalConfigs(this, packageName)
            val step = internalConfigs.blogTutorialStep()
            val tutorial = tutorials[step.toString()]
            tutorial?.let{
                internalConfigs.nextBlogTutorialStep()
                log("payload: $tutorial")
                if(tutorial.image != null) handler.post { loadImage(tutorial) } else notify(tutorial)
            }
        }
    }

    /**
     * Records the theme id among the new themes and stores its preview URL. It then notifies
     * EventBus listeners and builds the notification from the preview image.
     */
    private fun displayTheme(item: Theme2) {
        report(this, "th_${item.sId}", "try_display")
        val internalConfigs = InternalConfigs(this)
        internalConfigs.addNewThemes(item.sId.toString())
        internalConfigs.hasNewThemes = item.previewUrl
        log("has new themes")
        EventBus.getDefault().post(HasNewThemeEvent(item.serverId, item.previewUrl))
        displayNewTheme(item)
    }

    private fun loadNewTheme() {
        val themes = Select().from(Theme2::class.java).orderBy("lastUpdateTime DESC").execute<Theme2>()
        val date = if(themes.isEmpty()) 0L else themes[0].updateTime
        val d = Date(date)
        log("preload themes: $d")
        val preferences = BerrisPreference(this)
        val internalConfigs = InternalConfigs(this)
        SaasFactory.getThemes(this).greaterThan("updatedAt", d).find(object : IFoundCallback{
            override fun found(objects: List<ISObject>?) {
                preferences.updateLastThemesCheckTime()
                if(objects != null && objects.isNotEmpty()) {
                    log("found: ${objects.size}")
                    var showTheme: Theme2? = null
                    var ids = ""
                    for(obj in objects) {
                        val theme = Theme2(obj)
                        if(showTheme == null) showTheme = theme
                        if(!theme.isValid()) continue
                        theme.save()
                        ids += "${theme.sId};"
                    }
                    if(themes.size != 0) internalConfigs.addNewThemes(ids)
                    showTheme?.let {
                        log("has new themes")
                        internalConfigs.hasNewThemes = it.previewUrl
                        EventBus.getDefault().post(HasNewThemeEvent(it.serverId, it.previewUrl))
                        displayNewTheme(it)
                    }
                }else {
                    log("found zero")
                }
            }

            override fun onFailed(message: String?) {

            }
        })
    }

    /**
     * Loads the theme preview. If the bitmap is null or loading fails, no notification is shown.
     */
    fun displayNewTheme(item: Theme2) {
        WrapImageLoader.getInstance().loadImage(item.previewUrl, object : WrapImageLoader.OnImageLoadCallback{
            override fun onImageLoaded(bm: Bitmap?) {
                if(bm != null) {
                    report(this@MyFirebaseMessagingService, "th_${item.sId}", "bm_loaded")
                    val scale = 0.5f
                    // The crop height is two thirds of the width. For example, a 900 px wide
                    // preview gives a 900×600 request, with the 0.5 scale and a 10 dp value
                    // converted to pixels also passed in.
                    val cropped = bm.width.let { width ->
                        BitmapUtil.crop(
                            bm,
                            width,
                            (width / 1.5f).toInt(),
                            scale,
                            0f,
                            DisplayUtil.dip2px(this@MyFirebaseMessagingService, 10f).toInt()
                        )
                    }
                    // blurry 4 blurs into a view (no async listener): take the blurred bitmap from it
                    val blurred = ImageView(this@MyFirebaseMessagingService).apply { Blurry.with(context).radius(40).from(cropped).into(this) }.drawable as BitmapDrawable
                        run {
                            // Draws the original preview over the blurred strip, positioned by the
                            // RelativeIcon values.
                            val outlined = BitmapUtil.drawBitmapOverlays(blurred.bitmap, RelativeIcon(bm, 0.05f, 0.2f, 0.6f))
                            // The id "th_<sId>" matches the keys used in the theme reports above,
                            // so the later "onAris" or "onSystem" report lines up with them.
                            val payload = FcmPayload(
                                "th_${item.sId}",
                                resources.getString(R.string.new_theme_available),
                                resources.getString(com.ss.berries.R.string.new_theme_available_content),
                                FcmPayload.ACTION_NEW_THEME2_HOT_FIX
                            )
                            // Crops a square of preview width by preview width for the
                            // notification's large icon.
                            val largeIcon = bm.let{
                                BitmapUtil.crop(
                                    bm,
                                    bm.width,
                                    bm.width,
                                    0f,
                                    0f,
                                    0
                                )
                            }
                            // notify may still route this to the launcher, in which case only the
                            // blurred image travels in the event and the large icon is not used.
                            notify(payload, outlined, largeIcon)
                        }
                }
            }

            override fun onFailed() {
            }
        })
    }

    /**
     * Uses a fixed text payload with the unlock-widget banner as its big picture.
     */
    private fun displayThemes() {
        val payload = FcmPayload("themes", resources.getString(com.ss.berries.R.string.apply_theme), resources.getString(com.ss.berries.R.string.choose_fav_theme), FcmPayload.ACTION_THEMES)
        val image = BitmapFactory.decodeResource(resources, com.ss.views.R.drawable.banner_unlock_widget)
        notify(payload, image)
    }

    /**
     * Text-only payload, so it is shown without a big picture.
     */
    private fun displayMemory() {
        val payload = FcmPayload("memory", resources.getString(com.ss.berries.R.string.memory_spike), resources.getString(com.ss.berries.R.string.memory_spike_detail), FcmPayload.ACTION_MEMORY)
        notify(payload)
    }

    private fun unlock() {
        val context = this;
        val preferences = BerrisPreference(context)
        // Users who are already configurable, or who unlocked the widget for free, never get this
        // push.
        if(preferences.isConfigurable() || preferences.isWidgetUnlocked4Free()) {
            report(context, "unlock", "premium")
            return
        }
        val hoursToDisplay = RemoteConfig().getInt(RemoteConfig.HOUR_TO_DISPLAY_UNLOCK_WIDGET)
        // Integer division rounds down to whole hours. An install 90 minutes ago gives 5,400,000 /
        // 1000 / 3600 = 1, so with a threshold of 24 the push is reported as "not_yet".
        val hoursInstalled = (System.currentTimeMillis()  - getInstalledTime()) / 1000 / 3600
        log("hour: $hoursToDisplay, $hoursInstalled")
        if(hoursInstalled >= hoursToDisplay) {
            val payload = FcmPayload("unlock", resources.getString(com.ss.berries.R.string.unlock_widget), resources.getString(com.ss.berries.R.string.unlock_widget_watching_ad), FcmPayload.ACTION_UNLOCK)
            val image = BitmapFactory.decodeResource(resources, com.ss.views.R.drawable.banner_unlock_widget)
            notify(payload, image)
        }else {
            report(context, "unlock", "not_yet")
        }
    }

    private fun isDefaultHomeSet(): Boolean {
        return LaunchHelper(this).isArisAsDefaultHome()
    }

    /**
     * A successful load with a null bitmap still shows the notification without a picture, and a
     * failed load behaves the same way.
     */
    private fun loadImage(payload: FcmPayload) {
        report(this, payload.id?:"" , "load")
        WrapImageLoader.getInstance().loadImage(payload.image, object : WrapImageLoader.OnImageLoadCallback{
            override fun onImageLoaded(bm: Bitmap?) {
                notify(payload, bm)
            }

            override fun onFailed() {
                notify(payload)
            }

        })
    }

    /**
     * The large icon falls back to the launcher icon. The remote flag forces a system
     * notification, which bypasses the launcher route entirely.
     */
    private fun notify(payload: FcmPayload, image: Bitmap? = null, largeIcon: Bitmap? = null) {
        val realLargeIcon = largeIcon ?: BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
        if(RemoteConfig().getBoolean(RemoteConfig.NOTIFICATION_ALWAYS_USE_SYSTEM)) popupNotification(payload, image, realLargeIcon)
        else {
            val defaultHomeSet = LaunchHelper(this).isDefaultHomeSet()
            // Without a registered subscriber an EventBus post would reach no one, so the launcher
            // route is taken only when the app is the default home and something is listening.
            val needRegister = EventBus.getDefault().hasSubscriberForEvent(PushNotificationEvent::class.java)
            if(defaultHomeSet && needRegister){
                displayOnLauncher(payload, image)
            } else popupNotification(payload, image, realLargeIcon)
        }
    }

    /**
     * Only the payload and the big picture are forwarded, and the large icon is not used on this
     * route.
     */
    private fun displayOnLauncher(payload: FcmPayload, image: Bitmap? = null) {
        EventBus.getDefault().post(PushNotificationEvent(payload, image))
        report(this, payload.id?:"" , "onAris")
    }

    /**
     * The default for largeIcon applies only to direct callers, because notify always passes one.
     */
    private fun popupNotification(payload: FcmPayload, image: Bitmap?, largeIcon: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)) {
        val context = this
        val builder = NotificationHelper.getBuilder(context)
        builder.setAutoCancel(true)
        builder.setSmallIcon(com.ss.berries.R.drawable.ic_notification)
        builder.setContentTitle(payload.title)
        builder.setContentText(payload.body)
        builder.priority = NotificationCompat.PRIORITY_HIGH
        builder.setLargeIcon(largeIcon)

        image?.let{
            val bigPictureStyle = NotificationCompat.BigPictureStyle().bigPicture(it)
            builder.setStyle(bigPictureStyle)
        }

        // With flags of 0, PendingIntents that share a request code would reuse the first intent's
        // extras. A random code keeps each payload's intent distinct.
        val pendingIntent = PendingIntent.getActivity(
            context,
            CommonUtil.getRandom(100000, 0),
            FirebaseMessageHandleActivity.getIntent(context, payload),
            0
        )
        log("pendingIntent: $pendingIntent")
        // The notification id is fixed at 1, so a new push replaces any earlier one still in the
        // tray.
        builder.setContentIntent(pendingIntent)
        (this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(1, builder.build())
        report(context, payload.id?:"" , "onSystem")
    }

    /**
     * All reports share the "Push2" category, with key and message identifying the payload and the
     * step.
     */
    private fun report(context: Context, key: String, msg: String) {
        Analystics.report(context, "Push2", key, msg)
    }

    /**
     * All log lines use the "Push" tag.
     */
    fun log(msg: String) {
        Logger.d("Push", msg)
    }
}
