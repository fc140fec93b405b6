package indi.shinado.piping.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/** The signed-in user, kept on the device as JSON. */
public class UserManager {
    private final Context context;
    private final SharedPreferences prefs;

    public UserManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public UserInfo getUser() {
        String json = prefs.getString("user", null);
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    /** Keeps [user] as the signed-in user and tells everyone; [flag] is the sign-in request it answers. */
    public void login(UserInfo user, int flag) {
        if (user.packageName == null) user.packageName = context.getPackageName();
        prefs.edit().putString("user", new Gson().toJson(user)).putInt("flag", flag).apply();
        EventBus.getDefault().post(new UserLoginEvent(user));
    }
}
