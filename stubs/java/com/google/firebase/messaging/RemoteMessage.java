package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Stand-in for Firebase's received message (not served): the extras of the Intent that delivered
 * it, the notification body under "body".
 */
public class RemoteMessage {

    public static final String EXTRA_BODY = "body";

    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }

    /**
     * The message's notification part, null for a data-only message: one without a body.
     */
    public Notification getNotification() {
        return data.containsKey(EXTRA_BODY) ? new Notification(data.getString(EXTRA_BODY)) : null;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        /**
         * The notification's text.
         */
        public String getBody() {
            return body;
        }
    }
}
