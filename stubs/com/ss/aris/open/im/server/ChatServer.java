// Stand-in for the chat (IM) server that ChatPipe's service talks to (not available here): an in-process server keeping
// agents (by name and number), finding friends among them and delivering messages between connected agents.
package com.ss.aris.open.im.server;

import com.ss.aris.open.im.Friend;
import com.ss.aris.open.im.IConversation;
import com.ss.aris.open.im.IIMClient;
import com.ss.aris.open.im.ISTalk;
import com.ss.aris.open.pipes.pri.PRI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatServer {
    private static final ChatServer INSTANCE = new ChatServer();

    /** an agent: uId, name, number; its receivers and the messages it got */
    public static final class Agent {
        public final String uId, name, number;
        final List<Talk> talks = new ArrayList<>();
        public final List<String> inbox = new ArrayList<>();

        Agent(String uId, String name, String number) {
            this.uId = uId;
            this.name = name;
            this.number = number;
        }
    }

    private final Map<String, Agent> agents = new LinkedHashMap<>();

    public static ChatServer get() {
        return INSTANCE;
    }

    /** signs an agent up (or returns it if the name is taken) */
    public synchronized Agent register(String name, String number) {
        Agent a = find(name, number);
        if (a == null) agents.put("u" + (agents.size() + 1), a = new Agent("u" + (agents.size() + 1), name, number));
        return a;
    }

    public synchronized Agent find(String name, String number) {
        for (Agent a : agents.values())
            if ((name != null && name.equalsIgnoreCase(a.name)) || (number != null && number.equals(a.number))) return a;
        return null;
    }

    public ISTalk newTalk() {
        return new Talk();
    }

    private synchronized void deliver(Agent from, String toUid, String message, IConversation.ConnectionCallback callback) {
        Agent to = agents.get(toUid);
        if (to == null) {
            callback.onConnectFailure("no agent " + toUid);
            return;
        }
        to.inbox.add(from.name + ": " + message);
        for (Talk t : to.talks)
            if (t.receiver != null) t.receiver.onReceive(message, new Conversation(to, from.uId), t.client);
        callback.onConnected();
    }

    private final class Talk implements ISTalk {
        Agent me;
        Client client;
        MessageReceiver receiver;

        @Override
        public void connect(String nickName, ConnectionCallback callback) {
            if (nickName == null || nickName.isEmpty()) {
                callback.onConnectFailure("no name");
                return;
            }
            me = register(nickName, null);
            synchronized (ChatServer.this) {
                me.talks.add(this);
            }
            callback.onConnected(client = new Client(me));
        }

        @Override
        public void registerReceiver(MessageReceiver receiver) {
            this.receiver = receiver;
        }

        @Override
        public void findFriendByValue(String value, FriendSearchCallback callback) {
            PRI pri = PRI.parse(value);
            Agent a = pri == null ? null : find(pri.getParameter("name"), pri.getParameter("number"));
            if (a == null || a == me) callback.onFriendNotFound();
            else callback.onFriendFound(new Friend(a.name, a.uId));
        }

        @Override
        public void end() {
            synchronized (ChatServer.this) {
                if (me != null) me.talks.remove(this);
            }
        }
    }

    private final class Client implements IIMClient {
        final Agent me;

        Client(Agent me) {
            this.me = me;
        }

        @Override
        public void createConversation(String uId, ConnectionCallback callback) {
            if (agents.containsKey(uId)) callback.onConnected(new Conversation(me, uId));
            else callback.onConnectFailure("no agent " + uId);
        }
    }

    private final class Conversation implements IConversation {
        final Agent me;
        final String other;

        Conversation(Agent me, String other) {
            this.me = me;
            this.other = other;
        }

        @Override
        public void sendMessage(String message, ConnectionCallback callback) {
            deliver(me, other, message, callback);
        }
    }
}
