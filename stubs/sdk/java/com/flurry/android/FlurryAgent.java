// Stand-in for the Flurry Analytics SDK class of the same name: nothing is sent anywhere; each
// call is written to android.util.Log (tag "FlurryAgent") and kept in static fields tests can read.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static volatile int startedSessions;
    public static volatile int endedSessions;
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String key) {
        Log.i(TAG, "init " + key);
    }

    public static synchronized void onStartSession(Context context) {
        startedSessions++;
        Log.i(TAG, "onStartSession");
    }

    public static synchronized void onEndSession(Context context) {
        endedSessions++;
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String eventName) {
        loggedEvents.add(eventName);
        Log.i(TAG, "logEvent " + eventName);
    }
}
