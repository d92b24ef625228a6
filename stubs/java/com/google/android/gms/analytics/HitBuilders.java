// Stand-in for Google Play Services analytics (plain stand-in; only the members this app calls).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of the parameter maps that Tracker.send takes. */
public class HitBuilders {

    public static class HitBuilder {
        final Map<String, String> mParams = new HashMap<>();

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    /** A hit for a screen shown; the tracker adds the screen's name. */
    public static class AppViewBuilder extends HitBuilder {
        public AppViewBuilder() {
            // The real builder uses key "&t".
            mParams.put("hitType", "appview");
        }
    }
}
