// Stand-in for Google Play Services analytics (plain stand-in; only the members this app calls):
// hits are logged and never sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Adds the current screen name to each hit and logs it, unless the app opted out. */
public class Tracker {

    private static final String TAG = "Analytics";

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (mAnalytics.mAppOptOut) return;
        Map<String, String> params = new LinkedHashMap<>(hit);
        // The real tracker keeps the screen name under "&cd".
        if (mScreenName != null) params.put("screenName", mScreenName);
        Log.i(TAG, mTrackingId + " hit " + params + " (kept local, dispatch period "
                + mAnalytics.mLocalDispatchPeriod + " s, nothing sent)");
    }
}
