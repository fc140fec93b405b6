/*
 * Signs a user in with Google through a GoogleSignInClient and reports the outcome to the
 * inherited listener, along with analytics events. init stores the activity and listener in the
 * base class and then builds the client, choosing the client id by whether this is the pro build,
 * so it must come before login. login starts the sign-in activity under RC_SIGN_IN.
 * onActivityResult reads the account from the returned intent. On success it fills a UserInfo with
 * a new invitation code and the locally stored points, then hands it over with the ID token.
 */
package accounts;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.ss.berris.analystics.Analystics;
import com.ss.berris.impl.BerrisPreference;
import com.ss.berris.profile.InvitationRefreshHelper;
import com.ss.views.R;

import indi.shinado.piping.account.AbsLogin;
import indi.shinado.piping.account.UserInfo;

import production.ProductionHelper;

public class LoginImp extends AbsLogin {

    public static final int RC_SIGN_IN = 2;

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void init(FragmentActivity activity, AbsLogin.OnLoginResultListener listener) {
        super.init(activity, listener);
        initGoogle();
    }

    @Override
    public void login() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void initGoogle() {
        String clientId;
        // Pro builds request the ID token for a different client id, read from another resource
        // class.
        if(ProductionHelper.INSTANCE.isPro()){
            clientId = activity.getString(R.string.google_client_id_pro);
        }else{
            clientId = activity.getString(com.ss.berries.R.string.google_client_id);
        }

        log("clientId: " + clientId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {

            // The task holds either an account or the failure. The exception is checked first
            // because getResult on a failed task throws instead of returning a value.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Exception e = task.getException();
            if (e != null) {
                log("error!! " + e.getMessage());
                e.printStackTrace();
                listener.onFailed();
                return;
            }
            GoogleSignInAccount acct = task.getResult();

            // Only this null-account path reports LoginFailed to analytics; the exception path
            // above returns without reporting.
            if (acct == null) {
                log("user account is null: ");

                Analystics.report(activity, "LoginFailed");

                listener.onFailed();
            } else {

                Uri photoUrl = acct.getPhotoUrl();
                String photo = photoUrl == null ? "" : photoUrl.toString();
                log("id: " + acct.getId());
                log("name: " + acct.getDisplayName());
                log("email: " + acct.getEmail());
                log("photo: " + photo);
                Analystics.report(activity, "LoginSucceed");
                UserInfo info = new UserInfo(
                        "" + acct.getId(),
                        acct.getEmail(),
                        acct.getDisplayName(),
                        photo);

                // A fresh invitation code is generated on every successful sign-in, and the points
                // kept in local preferences are attached to the user record.
                info.invitationCode = InvitationRefreshHelper.Companion.generateInvitationCode();
                info.putPoints(activity, new BerrisPreference(activity).getPoints());

                // A null ID token is sent as an empty string.
                listener.onSucceed(
                        "Google",
                        info,
                        acct.getIdToken() != null ? acct.getIdToken() : ""
                );

            }

        } else {
            listener.onFailed();
        }
    }
}
