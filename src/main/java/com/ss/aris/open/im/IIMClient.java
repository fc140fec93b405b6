/*
 * createConversation opens a conversation with the user uId, passing it to onConnected or a
 * message to onConnectFailure.
 */
package com.ss.aris.open.im;

/** The connected agent. */
public interface IIMClient {
    interface ConnectionCallback {
        void onConnected(IConversation conversation);

        void onConnectFailure(String msg);
    }

    void createConversation(String uId, ConnectionCallback callback);
}
