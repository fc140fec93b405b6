package indi.shinado.piping.account;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user account: server id, sign-in platform id, profile and premium state.
 * points is JSON holding the points earned in each app package, e.g. {"aris.hacker.launcher.terminal":120}.
 */
public class UserInfo {
    public String id, platformId, email, nickName, profilePic, points = "{}", language, location, phoneNumber, invitationCode, packageName;
    public int invited, inviting;
    public boolean isPremium, isVIPPremium, go_review;

    public UserInfo() {
    }

    public UserInfo(String platformId, String email, String nickName, String profilePic) {
        this.platformId = platformId;
        this.email = email;
        this.nickName = nickName;
        this.profilePic = profilePic;
    }

    public UserInfo(String id, String platformId, String email, String nickName, String profilePic,
                    int invited, int inviting, String points, String language, String location) {
        this(platformId, email, nickName, profilePic);
        this.id = id;
        this.invited = invited;
        this.inviting = inviting;
        this.points = points;
        this.language = language;
        this.location = location;
    }

    private JSONObject pointsJson() {
        try {
            return new JSONObject(points == null || points.isEmpty() ? "{}" : points);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The points earned in this app. */
    public int getPoints(Context context) {
        return pointsJson().optInt(context.getPackageName(), 0);
    }

    public void putPoints(Context context, int value) {
        try {
            points = pointsJson().put(context.getPackageName(), value).toString();
        } catch (JSONException ignored) {
        }
    }

    /** Agent level in this app: one more for each 100 points. */
    public int getLevel(Context context) {
        return 1 + Math.max(getPoints(context), 0) / 100;
    }
}
