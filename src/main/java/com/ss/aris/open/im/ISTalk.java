package com.ss.aris.open.im;

/** The chat service: connects the signed-in agent, finds friends, delivers messages. */
public interface ISTalk {
    interface ConnectionCallback {
        void onConnected(IIMClient client);

        void onConnectFailure(String msg);
    }

    interface FriendSearchCallback {
        void onFriendFound(Friend friend);

        void onFriendNotFound();
    }

    interface MessageReceiver {
        void onReceive(String message, IConversation conversation, IIMClient client);
    }

    void connect(String nickName, ConnectionCallback callback);

    void registerReceiver(MessageReceiver receiver);

    /** value: a pipe script with the name or number looked for (pipe://id=N/name=x or /number=x) */
    void findFriendByValue(String value, FriendSearchCallback callback);

    void end();
}
