// Stand-in for Firebase Cloud Messaging (no Firebase here): a push message's data, built from an intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object v = bundle.get(key);
            if (v != null) data.put(key, v.toString());
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
