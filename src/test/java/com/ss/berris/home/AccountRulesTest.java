/*
 * Robolectric tests of three account rules, each run against a LeanCloudServer started before and
 * stopped after every test. Google sign-in is refused until the policy checkbox is ticked, and a
 * cancelled sign-in leaves no user. A wrong password gets the server's refusal toast and stores no
 * user. Redeem codes that are absent, already used or blank are refused and leave ads unblocked.
 * Each test reads its outcome from the latest toast and from UserManager or BerrisPreference.
 */
package com.ss.berris.home;

import static com.ss.berris.home.HomeStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.leancloud.local.LeanCloudServer;
import com.ss.berries.R;
import com.ss.berris.accounts.LoginActivity;
import com.ss.berris.impl.BerrisPreference;

import indi.shinado.piping.account.UserManager;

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

/** Jobs 31 and 38's rules: the policy checkbox, Google sign-in failing, a wrong password; redeem refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty-dpad")
public class AccountRulesTest {
    private LeanCloudServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so records posted by one test are not seen by the next;
        // tearDown stops it, which also frees the port.
        server = LeanCloudServer.start(Jobs.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void googleLoginNeedsThePolicyAndThenFails() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicked while the checkbox is still unticked, so the login must stop at the policy
        // check.
        d.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.privacy_policy_not_agreed), ShadowToast.getTextOfLatestToast());
        // Nothing was started for a result, so no sign-in screen was opened before the policy was
        // accepted.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        ((CheckBox) d.findViewById(com.ss.views.R.id.checkbox)).setChecked(true);
        d.findViewById(R.id.btn_login).performClick();
        // Clicked again with the box ticked, the login now starts the sign-in activity for a
        // result; its intent is taken so the result can be answered.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Answering RESULT_CANCELED stands for a sign-in that did not succeed, which must end in
        // the login_failed toast and no stored user.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(new UserManager(app).getUser());
    }

    @Test
    public void wrongPasswordIsRefused() {
        Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        // This button opens a second dialog for account and password, which then becomes the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_with_pwd).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.account_input)).setText("test");
        ((EditText) d.findViewById(R.id.account_pwd)).setText("nope");
        ((CheckBox) d.findViewById(com.ss.views.R.id.checkbox)).setChecked(true);
        d.findViewById(R.id.btn_login).performClick();
        // The login goes through the local server, so the reply needs time on the looper before
        // the toast exists.
        idle(1);
        assertEquals("Wrong Account or password", ShadowToast.getTextOfLatestToast());
        assertNull(new UserManager(app).getUser());
    }

    @Test
    public void unknownOrUsedCodesAreRefused() throws Exception {
        // Stores a RedeemCodes record with code USED-1 marked used, so the loop below covers a
        // used code next to an unknown one (NOPE-9) and a blank one.
        Jobs.rest("POST", "/1.1/classes/RedeemCodes", "{\"code\":\"USED-1\",\"used\":true}");
        Home home = Jobs.home();
        for (String code : new String[]{"NOPE-9", "USED-1", " "}) {
            home.redeem(code);
            idle(2);
            // The code is the assertion message, so a failure names which of the three codes was
            // let through.
            assertEquals(code, app.getString(R.string.redeem_invalid), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(new BerrisPreference(home).isAdBlocked());
    }
}
