// Stand-in for Google Play Services analytics (plain stand-in; only the members this app calls):
// hits are logged and never sent.
package com.google.android.gms.analytics;

import android.content.Context;

/** One per process; makes trackers and holds the opt-out and the dispatch period. */
public final class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    boolean mAppOptOut;
    int mLocalDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    /**
     * Only logged here; the real library dispatches hits at this period.
     */
    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }

    /** While opted out, trackers drop every hit. */
    public void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
    }
}
