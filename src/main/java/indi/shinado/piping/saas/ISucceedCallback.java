package indi.shinado.piping.saas;

public interface ISucceedCallback {
    /** @param key the saved object's id */
    void onSucceed(String key);

    void onFail(String msg);
}
