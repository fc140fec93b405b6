package indi.shinado.piping.account;

import android.content.Context;

/** A user account: server id, sign-in platform id, profile, points and premium state. */
public class UserInfo {
    public String id, platformId, email, nickName, profilePic, language, location, phoneNumber, invitationCode, packageName;
    public int points, invitedCount;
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
                    int points, int invitedCount, String language, String location, String phoneNumber) {
        this(platformId, email, nickName, profilePic);
        this.id = id;
        this.points = points;
        this.invitedCount = invitedCount;
        this.language = language;
        this.location = location;
        this.phoneNumber = phoneNumber;
    }

    /** Adds points earned on this device to the account. */
    public void putPoints(Context context, int points) {
        this.points += points;
    }

    /** Agent level: one more for each 100 points. */
    public int getLevel(Context context) {
        return 1 + Math.max(points, 0) / 100;
    }
}
