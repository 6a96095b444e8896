// Stand-in for com.google.firebase.messaging.RemoteMessage of the Firebase SDK, written here
// because Firebase is an outside service that can't be had here. Whoever hands a message to the
// messaging service (a test) builds it with the public constructors.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A push message: its data pairs and, optionally, a notification title and body. */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A data message without a notification. */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = null;
    }

    /** A message with data and a notification of this title and body. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, String>(data));
        // A notification exists here even when title and body are both null; the SDK gives one
        // only for messages that carry notification fields.
        this.notification = new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
