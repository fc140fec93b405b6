/*
 * Base for sign-in methods. init must run before login to supply the activity and the listener
 * that receives the result. The host forwards onActivityResult, and destroy clears both
 * references.
 */
package indi.shinado.piping.account;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

/** A sign-in method; it reports the signed-in user to its listener. */
public abstract class AbsLogin {

    public interface OnLoginResultListener {
        void onSucceed(String platform, UserInfo userInfo, String token);
        void onFailed();
    }

    protected FragmentActivity activity;
    protected OnLoginResultListener listener;

    public void init(FragmentActivity activity, OnLoginResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public abstract void login();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void destroy() {
        // Once these are null, any later attempt by a subclass to report a result finds no
        // listener.
        activity = null;
        listener = null;
    }

    protected void log(String msg) {
        // The tag is the subclass's simple name, so each sign-in method logs under its own tag.
        Log.d(getClass().getSimpleName(), msg);
    }
}
