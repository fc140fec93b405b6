/*
 * Signs a user in with Google through a GoogleApiClient bound to the host activity, and turns the
 * outcome into calls on the inherited listener. init stores the activity and listener in the base
 * class and then builds the client, so it must run before login. login launches the sign-in screen
 * under RC_SIGN_IN. The returned intent goes to onActivityResult, which reports either success,
 * with a UserInfo and ID token, or failure, and then releases the client.
 */
package accounts;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ss.berries.R;

import indi.shinado.piping.account.AbsLogin;
import indi.shinado.piping.account.UserInfo;

public class GeneralLogin extends AbsLogin {

    /**
     * Request code attached to the sign-in launch; onActivityResult treats a result with any other
     * code as a failure.
     */
    public static final int RC_SIGN_IN = 2;

    private GoogleApiClient mGoogleApiClient;

    @Override
    public void init(FragmentActivity activity, AbsLogin.OnLoginResultListener listener) {
        super.init(activity, listener);
        initGoogle();
    }

    @Override
    public void login() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);


    }

    private void initGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties connecting and disconnecting to the activity lifecycle. A
        // connection failure is logged, with a fixed message when the result carries none, and
        // reported through listener.onFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        log(connectionResult.getErrorMessage() == null ? "google login error" : connectionResult.getErrorMessage());

                        listener.onFailed();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // resultCode is not checked; success or failure is read from the intent itself, and a
            // cancelled or failed sign-in shows up as a null account.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct == null) {
                log("user account is null: " + result.getStatus().getStatusCode() + ", " + result.getStatus().getStatusMessage());

                listener.onFailed();

            } else {

                log("id: " + acct.getId());
                log("name: " + acct.getDisplayName());
                log("email: " + acct.getEmail());
                log("photo: " + acct.getPhotoUrl());
                Uri photoUrl = acct.getPhotoUrl();
                // The id is made a string with "" +, so a null id becomes "null". A missing photo
                // URL or ID token is passed on as an empty string.
                listener.onSucceed(
                        "Google",
                        new UserInfo(
                                "" + acct.getId(),
                                acct.getEmail(),
                                acct.getDisplayName(),
                                photoUrl == null ? "" : photoUrl.toString())
                        ,
                        acct.getIdToken() != null ? acct.getIdToken() : ""
                );

            }

        } else {
            listener.onFailed();
        }

        // Runs after every branch, so once a result is handled the client is detached from the
        // activity and disconnected.
        mGoogleApiClient.stopAutoManage(activity);
        mGoogleApiClient.disconnect();
    }
}
