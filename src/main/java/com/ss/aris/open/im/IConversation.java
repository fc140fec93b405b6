/*
 * Sending a message reports its outcome through the given callback: connected, or a failure with a
 * message.
 */
package com.ss.aris.open.im;

/** A conversation with one friend. */
public interface IConversation {
    interface ConnectionCallback {
        void onConnected();

        void onConnectFailure(String msg);
    }

    void sendMessage(String message, ConnectionCallback callback);
}
