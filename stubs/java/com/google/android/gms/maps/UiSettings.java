// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

/**
 * The map's controls and gestures. The stand-in's view draws no controls and knows one gesture,
 * a drag that moves the camera, which it makes only while scroll gestures are enabled.
 */
public final class UiSettings {

    boolean mCompassEnabled;
    boolean mRotateGesturesEnabled;
    boolean mTiltGesturesEnabled;
    boolean mZoomGesturesEnabled;
    boolean mZoomControlsEnabled;
    boolean mScrollGesturesEnabled = true;
    /**
     * False here, where the real settings default to true.
     */
    boolean mMyLocationButtonEnabled;

    UiSettings(GoogleMapOptions options) {
        mCompassEnabled = options.mCompassEnabled;
        mRotateGesturesEnabled = options.mRotateGesturesEnabled;
        mTiltGesturesEnabled = options.mTiltGesturesEnabled;
        mZoomGesturesEnabled = options.mZoomGesturesEnabled;
        mZoomControlsEnabled = options.mZoomControlsEnabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = mZoomGesturesEnabled = mRotateGesturesEnabled = mTiltGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
