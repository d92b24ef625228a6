/*
 * Holds constants shared with LocationHelper, plus static helpers that measure how far a location
 * lies from LAST_LOCATION, the most recent location LocationHelper stores. The distance helpers
 * all build on getDistanceFromMeInMeters and convert its result.
 */
package com.garbetra.location;

import android.content.Context;
import android.location.Location;

import com.tasmanianfoodguide.R;

public final class LocationUtils {

    public final static String APPTAG = "LocationSample";
    public static final String EMPTY_STRING = new String();
    /**
     * Request code passed to resolution activities and error dialogs, and matched in
     * LocationHelper.onActivityResult.
     */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Null until LocationHelper records a location. This is shared mutable state that the distance
     * helpers read.
     */
    public static Location LAST_LOCATION;

    public static final String SHARED_PREFERENCES = "com.example.android.location.SHARED_PREFERENCES";
    public static final String KEY_UPDATES_REQUESTED = "com.example.android.location.KEY_UPDATES_REQUESTED";

    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 5 s × 1000 = 5000 ms between requested updates.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    public static final int FAST_CEILING_IN_SECONDS = 1;
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

    /**
     * @param currentLocation The location to format, may be null.
     * @return The latitude and longitude values of the given location, formatted for
     * use in a display, or an empty string if the location is null.
     */
    public static String getLatLng(Context context, Location currentLocation) {
        return (currentLocation != null) ? context.getString(R.string.latitude_longitude,
                currentLocation.getLatitude(), currentLocation.getLongitude()) : LocationUtils.EMPTY_STRING;
    }

    /**
     * Returns 0 when either location is null, which callers cannot tell apart from a real zero
     * distance.
     */
    public static double getDistanceFromMeInMeters(Location location) {
        if ((LAST_LOCATION != null) && (location != null)) {
            return location.distanceTo(LAST_LOCATION);
        }
        return 0;
    }

    public static double getDistanceFromMeInKm(Location location) {
        double meters = LocationUtils.getDistanceFromMeInMeters(location);
        // For example, 2500 m gives 2.5 km.
        return (meters != 0) ? meters / 1000 : 0.0;
    }

    public static double getDistanceFromMeInMiles(Location location) {
        double meters = LocationUtils.getDistanceFromMeInMeters(location);
        // Divides by 1609.34 metres per mile, so 3218.68 m gives 2.0 miles.
        return (meters != 0) ? meters / 1609.34 : 0.0;
    }
}
