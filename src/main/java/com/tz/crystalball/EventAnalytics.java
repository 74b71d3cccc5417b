/*
 * Sends each tracked event to both Flurry and Firebase Analytics under the same name. The
 * constructor must run first: it stores the Firebase instance in a static field shared by all
 * instances and starts Flurry with the key held in MyApplication.
 */
package com.tz.crystalball;

import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class EventAnalytics {

    private static FirebaseAnalytics mFirebaseAnalytics;

    EventAnalytics(Context context) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);

        new FlurryAgent.Builder().build(context, MyApplication.Flurry_APIKEY);

    }

    /**
     * For example, trackEvent("Setting", "clicked", "Privacy_Policy", ...) logs an event named
     * Setting with the single parameter clicked=Privacy_Policy to both services.
     */
    public void trackEvent(String category, String action, String label, boolean setNewSession, boolean enableFPT) {


        // A null action logs the bare event name with no parameters; otherwise the action and
        // label form exactly one key-value pair.
        if (action == null) {
            FlurryAgent.logEvent(category);
            mFirebaseAnalytics.logEvent(category, null);
        } else {

            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put(action, label);
            FlurryAgent.logEvent(category, mParams);

            Bundle params = new Bundle();
            params.putString(action, label);
            mFirebaseAnalytics.logEvent(category, params);
        }
    }
}
