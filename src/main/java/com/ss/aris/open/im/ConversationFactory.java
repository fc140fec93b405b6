package com.ss.aris.open.im;

import com.ss.aris.open.im.server.ChatServer;

/** Where the chat service comes from. */
public class ConversationFactory {
    public static ISTalk getTalk() {
        return ChatServer.get().newTalk();
    }
}
