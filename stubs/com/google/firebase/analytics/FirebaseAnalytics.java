// Stand-in for Firebase Analytics, whose servers can't be reached here: it writes each event with
// its params (text params in quotes), and each user property, to the Android log under the tag
// "FA", so that a run shows what would have been sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static final String TAG = "FA";

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Accepts any event name, while Firebase Analytics refuses names over 40 characters or not
     * starting with a letter.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event " + name + " {");
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                text.append(' ').append(key).append('=').append(value instanceof String ? "\"" + value + "\"" : value);
            }
        }
        Log.i(TAG, text.append(" }").toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }
}
