/*
 * Loads a Pollfish survey as a rewarded ad and shows it behind a start dialog. load initialises
 * Pollfish with callbacks that turn survey events into listener calls. A shared hasEnded flag
 * makes sure the load outcome (received, not available, not eligible, or a six-second timeout) is
 * reported at most once. Completing a survey grants a reward and closes the ad. load must run
 * before show, because show uses the context that load stores, and that context must be an
 * Activity.
 */
package galvinex.com.news.ads.pollfish

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View

import com.pollfish.Pollfish
import com.pollfish.builder.Params
import com.pollfish.callback.PollfishOpenedListener
import com.pollfish.callback.PollfishSurveyCompletedListener
import com.pollfish.callback.PollfishSurveyNotAvailableListener
import com.pollfish.callback.PollfishSurveyReceivedListener
import com.pollfish.callback.PollfishUserNotEligibleListener
import com.pollfish.callback.PollfishUserRejectedSurveyListener
import com.pollfish.callback.SurveyInfo
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.Methods
import com.ss.common.Logger
import com.ss.common.ads.AbsRewardedAd
import com.ss.common.ads.RewardedAdListener

import galvinex.com.ads.common.R

class PollfishRewardedAd : AbsRewardedAd{

    /**
     * Set by the first load outcome so that later outcomes and the timeout are ignored; onDestroy
     * also sets it so a pending timeout stays silent.
     */
    private var hasEnded = false
    /**
     * Seconds; multiplied by 1000 for postDelayed.
     */
    private val TIMEOUT = 6
    private lateinit var context: Context

    /**
     * Handler() binds to the looper of the constructing thread, so this object must be created on
     * a thread that has one.
     */
    private val handler = Handler()

    private fun report(context: Context, msg: String) = Analystics.report(context, "Pollfish", msg)

    override fun load(context: Context, id: String, listener: RewardedAdListener?) {
        this.context = context
        // Cleared so this load can report its own outcome even after an earlier load ended.
        hasEnded = false
        Logger.d("PollfishReward", "initing...$id")
        report(context, "load")
        val params = Params.Builder(id)
                .releaseMode(!Methods.isTestVersion())
                .rewardMode(true)
                .pollfishSurveyCompletedListener(object :PollfishSurveyCompletedListener{
                    override fun onPollfishSurveyCompleted(surveyInfo: SurveyInfo) {
                        report(context, "complete")
                        report(context, "CPA" + surveyInfo.surveyCPA)
                        Logger.d("PollfishReward", "onPollfishSurveyCompleted: " + surveyInfo.surveyCPA)
                        // Grants a fixed reward of 10 whatever the survey's CPA, then closes;
                        // neither call is gated by hasEnded.
                        listener?.onRewarded(10)
                        listener?.onRewardedVideoAdClosed()
                    }
                })
                .pollfishSurveyReceivedListener(object :PollfishSurveyReceivedListener{
                    override fun onPollfishSurveyReceived(surveyInfo: SurveyInfo?) {
                        report(context, "received")
                        Logger.d("PollfishReward", "onPollfishSurveyReceived: " + surveyInfo?.surveyCPA)
                        if (!hasEnded){
                            hasEnded = true
                            listener?.onRewardedVideoAdLoaded()
                        }
                    }
                })
                .pollfishSurveyNotAvailableListener(object : PollfishSurveyNotAvailableListener{
                    override fun onPollfishSurveyNotAvailable() {
                        report(context, "NA")
                        Logger.d("PollfishReward", "onPollfishSurveyNotAvailable")
                        if (!hasEnded){
                            hasEnded = true
                            // Failure codes passed on: 1 not available, 2 not eligible, 3 timeout.
                            listener?.onRewardedVideoAdFailedToLoad(1)
                        }
                    }
                })
                .pollfishUserNotEligibleListener(object :PollfishUserNotEligibleListener{
                    override fun onUserNotEligible() {
                        report(context, "NE")
                        Logger.d("PollfishReward", "onUserNotEligible")
                        if (!hasEnded){
                            hasEnded = true
                            listener?.onRewardedVideoAdFailedToLoad(2)
                        }
                    }
                })
                .pollfishUserRejectedSurveyListener(object :PollfishUserRejectedSurveyListener{
                    // A rejection only goes to analytics; the listener is not told.
                    override fun onUserRejectedSurvey() {
                        report(context, "reject")
                        Logger.d("PollfishReward", "onUserRejectedSurvey")
                    }
                })
                .pollfishOpenedListener(object : PollfishOpenedListener{
                    override fun onPollfishOpened() {
                        report(context, "open")
                        listener?.onRewardedVideoAdOpened()
                        Logger.d("PollfishReward", "onPollfishOpened")
                    }
                })
                .build()
        // The cast throws ClassCastException if the context given to load is not an Activity.
        Pollfish.initWith(context as Activity, params)

        // Fails the load after TIMEOUT seconds unless a survey callback or onDestroy has already
        // set hasEnded.
        handler.postDelayed({
            Logger.d("PollfishReward", "timeout! " + hasEnded)
            if (!hasEnded){
                report(context, "timeout")
                hasEnded = true
                listener?.onRewardedVideoAdFailedToLoad(3)
            }
        }, (TIMEOUT * 1000).toLong())
    }

    override fun onResume(context: Context) {

    }

    override fun show(): Boolean {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_showing_survey)
        // The survey opens only once the user taps start, yet show returns true before that
        // happens.
        dialog.findViewById<View>(R.id.btn_start).setOnClickListener {
            dialog.dismiss()
            Pollfish.show()
        }

        dialog.show()
        return true
    }

    override fun onPause(context: Context) {

    }

    override fun onDestroy(context: Context) {
        hasEnded = true
    }
}
