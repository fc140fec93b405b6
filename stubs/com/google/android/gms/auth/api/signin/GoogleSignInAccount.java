// Stand-in for Google sign-in (Play services) (no Google account here): every sign-in ends failed.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in Google account; none exists here. */
public abstract class GoogleSignInAccount {
    public abstract String getId();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();

    public abstract String getIdToken();
}
