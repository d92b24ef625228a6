// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

/** The settings a SupportMapFragment's map starts with (they become its UiSettings). */
public final class GoogleMapOptions {

    boolean mCompassEnabled = true;
    boolean mRotateGesturesEnabled = true;
    boolean mTiltGesturesEnabled = true;
    boolean mZoomGesturesEnabled = true;
    boolean mZoomControlsEnabled = true;

    public GoogleMapOptions compassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }
}
