/*
 * Drives the premium and ad flows from a Home built by Jobs.home(), against a local LeanCloud
 * server that starts before each test and stops after it. Each test starts a flow through a public
 * Home method and clicks through the dialog or activity it opens. It runs the main looper with
 * idle, then checks the values the callback collected, the started intent or the VIP flag in
 * BerrisPreference. Campaign JSON reaches the code as a Firebase Remote Config default, which
 * tearDown resets to an empty string.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.leancloud.local.LeanCloudServer;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.berries.R;
import com.ss.berris.ads.AdType;
import com.ss.berris.ads.BaseInterstitialHome;
import com.ss.berris.impl.BerrisPreference;
import com.ss.berris.market.InterstitialCampaignActivity;
import com.ss.berris.store.GoPremiumFreeActivity;

import indi.shinado.piping.bridge.IConfigBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25-30 (premium and ads, behind stand-ins: billing unpaid, ads never fill), each from Home as the launcher asks it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class PremiumAdsJobsTest {
    /**
     * One campaign in a JSON array with maxTries 2. PremiumRulesTest reuses it, and those two
     * tries match its shown, shown, failed sequence. Test 29 checks its title on screen and its
     * url in the started intent.
     */
    static final String CAMPAIGN = "[{\"id\":\"c1\",\"title\":\"Try Notes\",\"content\":\"a note app\",\"banner\":\"\",\"cta\":\"Get\","
            + "\"url\":\"https://example.com/notes\",\"interval\":0,\"maxTries\":2}]";
    private LeanCloudServer server;
    /**
     * Read after each flow to see whether VIP was granted; JUnit builds a new test instance per
     * test, so each test gets its own object.
     */
    private final BerrisPreference bPref = new BerrisPreference(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = LeanCloudServer.start(Jobs.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Billing test purchases and the campaign default are static state, so both are cleared
        // here; otherwise a purchase or campaign from one test would carry into the next.
        BillingClient.clearTestPurchases();
        campaign("campaign_interstitial3_us", "");
    }

    /** a campaign as the remote console would serve it for this country */
    static void campaign(String key, String json) {
        // Served as an in-app default, so no fetch is needed. Tests set key
        // campaign_interstitial3_us while displayCampaign is asked for campaign_interstitial3, so
        // the code under test adds the suffix itself.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap(key, json));
    }

    static String text(View root, int card, int id) {
        // Searches inside the card first because both premium cards hold a view with the id
        // purchase_price; a lookup from root alone would only reach the first one.
        return ((TextView) root.findViewById(card).findViewById(id)).getText().toString();
    }

    @Test // 25
    public void premiumDialogListsPricesAndPurchaseStaysUnpaid() {
        Home home = Jobs.home();
        List<Object> result = new ArrayList<>();
        // The cast fixes the lambda to IPremium.Callback; every value the callback gets is
        // recorded, so the test can require exactly one.
        home.goPremium(false, "config", (com.ss.berris.IPremium.Callback) result::add);
        idle(1);
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        // Both the multiple and the single option show $1.99 in this setup.
        assertEquals("$1.99", text(root, R.id.premium_selection_multiple, R.id.purchase_price));
        assertEquals("$1.99", text(root, R.id.premium_selection_single, R.id.purchase_price));
        // Pressing buy completes no purchase here, so the VIP flag checked next stays false.
        root.findViewById(aris.hacker.launcher.terminal.R.id.btn_go_premium).performClick();
        idle(1);
        assertFalse(bPref.isPremiumVIP());
        d.dismiss();
        idle(1);
        // The callback has fired once, with false, by the time the dialog is dismissed and the
        // looper idled.
        assertEquals("[false]", result.toString());
    }

    @Test // 26
    public void freePremiumByPointsEndsInNoFill() {
        Home home = Jobs.home();
        home.goFreePremium("unlock1");
        idle(3);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(aris.hacker.launcher.terminal.R.id.btn_go_premium).performClick();
        // The dialog's go-premium button starts GoPremiumFreeActivity; the activity is built from
        // that same intent, so it sees the extras Home sent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GoPremiumFreeActivity.class.getName(), intent.getComponent().getClassName());
        GoPremiumFreeActivity free = Robolectric.buildActivity(GoPremiumFreeActivity.class, intent).setup().get();
        // Earning a point needs an ad to show; with no fill the activity toasts an error, keeps
        // the button enabled for another try and leaves the points at 0.
        free.findViewById(R.id.btn_earn_points).performClick();
        idle(1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertTrue(free.findViewById(R.id.btn_earn_points).isEnabled());
        assertEquals("0", ((TextView) free.findViewById(R.id.current_points_tv)).getText().toString());
        assertFalse(bPref.isPremiumVIP());
    }

    @Test // 27
    public void applyForFreeWithoutAdLeavesItLocked() {
        Home home = Jobs.home();
        List<Object> result = new ArrayList<>();
        // The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        home.applyForFree("plugin1", "drawable://0", s -> { result.add(s); return kotlin.Unit.INSTANCE; });
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(aris.hacker.launcher.terminal.R.id.btn_earn_points).performClick();
        idle(1);
        // An ad that fails shows the failed string; pressing cancel afterwards reports NONE, so
        // the plugin stays locked.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btn_cancel).performClick();
        idle(1);
        assertEquals("[" + IConfigBridge.Status.NONE + "]", result.toString());
    }

    @Test // 28
    public void adWithNoFillFallsBackToCampaign() {
        // Set before the ad is asked for, since the fallback that follows the no-fill reads this
        // campaign.
        campaign("campaign_interstitial3_us", CAMPAIGN);
        Home home = Jobs.home();
        List<Object> result = new ArrayList<>();
        home.displayAd(AdType.Companion.getGO_PREMIUM_DIALOG(), s -> { result.add(s); return kotlin.Unit.INSTANCE; });
        idle(1);
        // CAMPAIGN is reported instead of a shown ad, and the campaign opens as
        // InterstitialCampaignActivity.
        assertEquals("[" + BaseInterstitialHome.Status.CAMPAIGN + "]", result.toString());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InterstitialCampaignActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test // 29
    public void campaignShowsAndItsButtonOpensTheSite() {
        Home home = Jobs.home();
        campaign("campaign_interstitial3_us", CAMPAIGN);
        // A bare FrameLayout outside any window; the asserts that follow run with no idle, so
        // displayCampaign fills it without going through the looper.
        FrameLayout parent = new FrameLayout(home);
        List<String> result = new ArrayList<>();
        home.displayCampaign(parent, "campaign_interstitial3", "drawer", 3,
                () -> { result.add("shown"); return kotlin.Unit.INSTANCE; },
                () -> { result.add("failed"); return kotlin.Unit.INSTANCE; },
                () -> { result.add("clicked"); return kotlin.Unit.INSTANCE; });
        assertEquals("Try Notes", ((TextView) parent.findViewById(R.id.campaign_title)).getText().toString());
        parent.findViewById(R.id.campaign_cta).performClick();
        // No failed entry: shown fires once on display and clicked once on the CTA.
        assertEquals("[shown, clicked]", result.toString());
        assertEquals("https://example.com/notes", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test // 30
    public void rateUsGrantsVipOnReturn() {
        Home home = Jobs.home();
        List<Object> result = new ArrayList<>();
        // The callback is recorded, but this test checks only the VIP flag and the started
        // activity.
        home.rateUs(false, b -> { result.add(b); return kotlin.Unit.INSTANCE; });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // Pressing OK starts an activity, but VIP is not granted yet; it comes only after Home is
        // paused and resumed, as when the user leaves and returns.
        assertFalse(bPref.isPremiumVIP());
        home.onPause();
        home.onResume();
        idle(1);
        assertTrue(bPref.isPremiumVIP());
    }
}
