package indi.shinado.piping.account;

/** A user signed in, or null when sign-in was given up. */
public class UserLoginEvent {
    public final UserInfo user;

    public UserLoginEvent(UserInfo user) {
        this.user = user;
    }
}
