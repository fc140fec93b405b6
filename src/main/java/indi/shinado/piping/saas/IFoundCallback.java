/*
 * Callback for a lookup: found receives the list of ISObject results, onFailed receives a message.
 */
package indi.shinado.piping.saas;

import java.util.List;

public interface IFoundCallback {
    void found(List<ISObject> list);

    void onFailed(String msg);
}
