// Stand-in for Firebase Cloud Messaging (not served here): a push message, its sender and data.
package com.google.firebase.messaging;

import java.util.Map;

/** A push message as the push service hands it to the messaging service. */
public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
