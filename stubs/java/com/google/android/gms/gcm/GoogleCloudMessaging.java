// Stand-in for GCM's GoogleCloudMessaging (push service, not served): makes and keeps a registration token per sender, and reads a push intent's message type.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** The intent extra that names a push's type; a push without it is an ordinary message. */
    static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String PREFERENCES = "standin_gcm";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleCloudMessaging(app);
        }
        return instance;
    }

    /**
     * The registration token of this app for the senders: made once, then the same on every call.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = "token_" + TextUtils.join(",", senderIds);
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(key, null);
            if (token == null) {
                // The token is made locally, so it never fails; GCM's register can throw
                // IOException when the service is unreachable.
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }

    /** @return the MESSAGE_TYPE_* of a received push intent, or null for an intent that is none */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
