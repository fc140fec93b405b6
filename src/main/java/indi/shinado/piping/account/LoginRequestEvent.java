package indi.shinado.piping.account;

/** Asks the host to open the sign-in page; [from] says who asked. */
public class LoginRequestEvent {
    public final int from;

    public LoginRequestEvent(int from) {
        this.from = from;
    }
}
