/*
 * Checks the rules behind the premium and ad flows: which restored purchases grant VIP, how
 * watched-ad points open tiers in GoPremiumFreeActivity, and what the unlock and lucky-draw flows
 * report when no ad fills. It also checks how maxTries and a missing config limit campaign
 * displays, and how ad agents stop or fall back while walking an id list. Setup and teardown match
 * PremiumAdsJobsTest, whose CAMPAIGN JSON and campaign() helper are reused. Agent tests subclass
 * AbsIEAdsAgent or AbsIEBannerAdsAgent over a one-entry agent map and run a bounded number of
 * main-looper tasks.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static com.ss.berris.home.PremiumAdsJobsTest.CAMPAIGN;
import static com.ss.berris.home.PremiumAdsJobsTest.campaign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.local.LeanCloudServer;
import com.android.billingclient.api.BillingClient;
import com.ss.berries.R;
import com.ss.arison.plugins.PluginFactory;
import com.ss.berris.ads.AdType;
import com.ss.berris.impl.BerrisPreference;
import com.ss.berris.store.GoPremiumFreeActivity;
import com.ss.berris.themes.ThemeDisplayCache;
import com.ss.common.ads.AbsAdsAgent;
import com.ss.common.ads.AbsBannerAdsAgent;

import galvinex.com.news.ads.agents.AbsIEAdsAgent;
import galvinex.com.news.ads.agents.AbsIEBannerAdsAgent;
import galvinex.com.news.ads.applovin.ApplovinAdsAgent;
import galvinex.com.news.ads.applovin.ApplovinBannerAdsAgent;
import galvinex.com.news.ads.applovin.ApplovinNativeBannerAd;

import indi.shinado.piping.bridge.IConfigBridge;
import indi.shinado.piping.config.InternalConfigs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Rules under jobs 25-30: purchase restore, points tiers, ad-unlock fallbacks, campaign limits, rate-us. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class PremiumRulesTest {
    private LeanCloudServer server;
    private final BerrisPreference bPref = new BerrisPreference(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = LeanCloudServer.start(Jobs.url());
    }

    @After
    public void tearDown() {
        // Billing test purchases and the campaign default are static, so they are reset here and
        // do not carry into the next test.
        server.stop();
        BillingClient.clearTestPurchases();
        campaign("campaign_interstitial3_us", "");
    }

    @Test
    public void purchaseHistoryRestoresVipOnlyForAVipPurchase() {
        // A single-item purchase in the history does not grant VIP when Home starts.
        BillingClient.addTestPurchase("premium_single", BillingClient.SkuType.INAPP);
        Jobs.home();
        assertFalse(bPref.isPremiumVIP());
        // Home is started again after premium_vip is added; this second start reads the history
        // that now includes it, and VIP is granted.
        BillingClient.addTestPurchase("premium_vip", BillingClient.SkuType.INAPP);
        Jobs.home();
        assertTrue(bPref.isPremiumVIP());
    }

    @Test
    public void pointsUnlockTheTiersTheyReach() {
        // Points follow watched ads one to one here: 3 watched ads show as "3" below.
        bPref.addWatchedAdCount(3);
        // visible() attaches the window so the RecyclerView can lay out its rows.
        GoPremiumFreeActivity free = Robolectric.buildActivity(GoPremiumFreeActivity.class).setup().visible().get();
        idle(1);
        RecyclerView rv = free.findViewById(R.id.recyclerView);
        // Measured by hand at 1080 by 20000 pixels, tall enough that every tier row is laid out
        // and getChildAt reaches rows 3 and 6.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        // tiers cost 1, 2, 3, 4...: the first three are open, the fourth still locked
        assertEquals(View.INVISIBLE, rv.getChildAt(2).findViewById(R.id.locked_cover).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(3).findViewById(R.id.locked_cover).getVisibility());
        assertEquals("3", ((TextView) free.findViewById(R.id.current_points_tv)).getText().toString());
        assertFalse(bPref.isPremiumVIP());
    }

    @Test
    public void aPointPastTheTierAboveShowsTheFirstPairOpen() {
        bPref.addWatchedAdCount(7); // one past the tier of 6: the first pair of the widgets tier (10)
        GoPremiumFreeActivity free = Robolectric.buildActivity(GoPremiumFreeActivity.class).setup().visible().get();
        idle(1);
        RecyclerView rv = free.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        // Row 6 is the widgets tier and holds its own nested RecyclerView of items.
        RecyclerView widgets = rv.getChildAt(6).findViewById(R.id.recyclerView);
        // Open items draw at alpha 1 and locked items at 0.3, so the alpha values tell which of
        // the pairs are open.
        assertEquals(1f, widgets.getChildAt(0).getAlpha(), 0f);
        assertEquals(1f, widgets.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.3f, widgets.getChildAt(2).getAlpha(), 0.01f);
    }

    @Test
    public void luckyDrawWithoutAdGivesNoPoints() {
        GoPremiumFreeActivity free = Robolectric.buildActivity(GoPremiumFreeActivity.class).setup().get();
        // Back on this activity opens the lucky-draw dialog, whose go button starts the draw.
        free.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
        idle(1);
        // With no ad shown, the go button is enabled again for a retry and the watched-ad count
        // stays 0.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).isEnabled());
        assertEquals(0, bPref.getWatchedAdCount());
    }

    @Test
    public void watchAdToUnlockWithoutAdReportsNotDisplayed() {
        Home home = Jobs.home();
        List<Object> result = new ArrayList<>();
        // The empty preview is accepted. Failing to show the ad reports AD_NOT_DISPLAYED, where
        // applyForFree reports NONE on cancel.
        home.watchAdToUnlock("widget", "", false, s -> { result.add(s); return kotlin.Unit.INSTANCE; });
        ShadowDialog.getLatestDialog().findViewById(aris.hacker.launcher.terminal.R.id.btn_earn_points).performClick();
        idle(1);
        assertEquals("[" + IConfigBridge.Status.AD_NOT_DISPLAYED + "]", result.toString());
    }

    /** the unlock offer shows the locked widget's preview; each picture the code decodes as a bitmap decodes */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real decoding
    public void unlockOffersShowTheDecodedPreviews() {
        Home home = Jobs.home();
        home.watchAdToUnlock("widget", "drawable://" + PluginFactory.INSTANCE.getDrawable(4), false, s -> kotlin.Unit.INSTANCE);
        idle(1);
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.theme_preview)).getDrawable());
        // Gathers every drawable the code decodes as a bitmap: the fixed point and banner images,
        // each plugin drawable and each cached theme drawable.
        List<Integer> ids = new ArrayList<>(List.of(R.drawable.point_2, R.drawable.point_5, R.drawable.point_10, R.drawable.point_20,
                R.drawable.ic_launcher, R.drawable.banner_unlock_widget, R.drawable.premium_all2));
        for (int id : PluginFactory.INSTANCE.getIds()) ids.add(PluginFactory.INSTANCE.getDrawable(id));
        for (int id : ThemeDisplayCache.Companion.getIds()) ids.add(ThemeDisplayCache.Companion.getCachedDrawableId(id));
        // BitmapFactory returns null for a resource it cannot decode, such as a vector drawable;
        // the resource entry name in the message names the one that failed.
        for (int id : ids) assertNotNull(home.getResources().getResourceEntryName(id), BitmapFactory.decodeResource(home.getResources(), id));
    }

    @Test
    public void campaignStopsAfterMaxTriesAndWithoutConfig() {
        Home home = Jobs.home();
        List<String> result = new ArrayList<>();
        FrameLayout parent = new FrameLayout(home);
        // A Runnable, so each of the four calls uses the same parent and the same callbacks.
        Runnable show = () -> home.displayCampaign(parent, "campaign_interstitial3", "drawer", 3,
                () -> { result.add("shown"); return kotlin.Unit.INSTANCE; },
                () -> { result.add("failed"); return kotlin.Unit.INSTANCE; },
                () -> kotlin.Unit.INSTANCE);
        // No campaign is served yet, so the first call reports failed.
        show.run();
        campaign("campaign_interstitial3_us", CAMPAIGN);
        show.run();
        show.run();
        show.run();
        // After CAMPAIGN is served the next two calls show it, and the fourth fails because
        // maxTries is 2.
        assertEquals("[failed, shown, shown, failed]", result.toString());
    }

    @Test
    public void rateUsDeclinedGrantsNothing() {
        Home home = Jobs.home();
        List<Object> result = new ArrayList<>();
        home.rateUs(false, b -> { result.add(b); return kotlin.Unit.INSTANCE; });
        // Dismissing reports false; unlike OK in test 30, the pause and resume that follow grant
        // no VIP.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dismiss).performClick();
        idle(1);
        home.onPause();
        home.onResume();
        assertEquals("[false]", result.toString());
        assertFalse(bPref.isPremiumVIP());
    }

    @Test
    public void rateUsAdWithoutRemoteIdUsesTheGoPremiumId() {
        Context app = RuntimeEnvironment.getApplication();
        // The test passes only if AD_RATE_US resolves to the same id as GO_PREMIUM_DIALOG.
        assertEquals(AdType.Companion.typeToId(app, AdType.Companion.getGO_PREMIUM_DIALOG()),
                AdType.Companion.typeToId(app, AdType.Companion.getAD_RATE_US()));
    }

    /** an activity where "b" was shown once, so an entry "xx3:b" (every third display) is not due */
    private static Activity bNotDue() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Records one earlier display of "b", which is what makes an every-third entry for "b" not
        // due.
        new InternalConfigs(a).updateDisplayedTime("b", 0);
        return a;
    }

    /** runs at most n main-looper tasks, one by one (an endless reload never empties the queue) */
    private static void runTasks(int n) {
        // The callers pass 20, enough for an agent to reach the end of its id list.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void nativeAgentStopsWhenTheNextEntryIsNotDue() {
        // Only key "an" has an agent, so both entries resolve to the Applovin agent.
        Map<String, AbsAdsAgent> agents = Collections.singletonMap("an", new ApplovinAdsAgent());
        AbsIEAdsAgent agent = new AbsIEAdsAgent() {
            @Override public Map<String, AbsAdsAgent> getAgents() { return agents; }
        };
        List<String> errors = new ArrayList<>();
        agent.init(bNotDue(), "an:a;an3:b");
        agent.setAdListener(new AbsAdsAgent.AdListener() {
            @Override public void onError(AbsAdsAgent ad, String msg) { errors.add(msg); }
            @Override public void onAdLoaded(AbsAdsAgent ad) {}
            @Override public void onAdClicked(AbsAdsAgent ad) {}
        });
        agent.loadAd();
        runTasks(20);
        // Entry "a" is tried first and fails with no fill; the agent moves to "an3:b", finds it
        // not due and stops. "no agent" is the only error reaching the listener, not one per
        // entry.
        assertEquals("[no agent]", errors.toString());
    }

    /** a banner agent over one network agent, loaded with ids; the errors it reports */
    private static List<String> bannerErrors(String key, AbsBannerAdsAgent network, Activity a, String ids) {
        // The same setup as the native-agent test, over banner agents; returns the errors reported
        // within 20 main-looper tasks.
        Map<String, AbsBannerAdsAgent> agents = Collections.singletonMap(key, network);
        AbsIEBannerAdsAgent agent = new AbsIEBannerAdsAgent() {
            @Override public Map<String, AbsBannerAdsAgent> getAgents() { return agents; }
        };
        List<String> errors = new ArrayList<>();
        agent.init(a, ids);
        agent.setAdListener(new AbsBannerAdsAgent.AdListener() {
            @Override public void onError(AbsBannerAdsAgent ad, String msg) { errors.add(msg); }
            @Override public void onAdLoaded(AbsBannerAdsAgent ad) {}
            @Override public void onAdClicked(AbsBannerAdsAgent ad) {}
        });
        agent.loadAd();
        runTasks(20);
        return errors;
    }

    @Test
    public void bannerAgentStopsWhenTheNextEntryIsNotDue() {
        // The banner agent applies the same rule: the failed "a" is followed by a "b" that is not
        // due, which ends in "no agent".
        assertEquals("[no agent]", bannerErrors("an", new ApplovinNativeBannerAd(), bNotDue(), "an:a;an3:b").toString());
    }

    @Test
    public void bannerFallsBackToTheNextIdOfTheSameNetwork() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Two ids under key "al": when the first fails the agent goes on to "b" on the same
        // network, and a single error, "204", reaches the listener rather than one per id.
        assertEquals("[204]", bannerErrors("al", new ApplovinBannerAdsAgent(), a, "al:a;al:b").toString());
    }
}
