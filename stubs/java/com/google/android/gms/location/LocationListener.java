// Stand-in for Google Play Services location (plain stand-in; only the members this app calls).
package com.google.android.gms.location;

import android.location.Location;

/** Receives the updates asked for with LocationClient.requestLocationUpdates. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
