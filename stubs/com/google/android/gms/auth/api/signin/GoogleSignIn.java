// Stand-in for Google sign-in (Play services) (no Google account here): every sign-in ends failed.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_FAILED, as no account can be picked here */
    public static final Status NO_ACCOUNT = new Status(12500, "no Google account on this device");

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** Whatever the sign-in screen returned, no account was signed in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Task.forException(new ApiException(NO_ACCOUNT));
    }
}
