/*
 * Sets up the AppLovin SDK with the MAX mediation provider outside test builds, and can open its
 * mediation debugger.
 */
package galvinex.com.news.ads

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.ss.berris.impl.Methods
import com.ss.common.Logger

object CommonAdSettings {
    fun startTesting(context: Context){
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    fun init(context: Context, then: () -> Unit) {
        if (!Methods.isTestVersion()) {
            AppLovinSdk.getInstance(context).mediationProvider = "max"

            AppLovinSdk.initializeSdk(context, {
                Logger.d("AdSettings", "applovin init succeed")
            })
        }
        // Runs at once, without waiting for the SDK callback, and in test builds too.
        then()
    }
}
