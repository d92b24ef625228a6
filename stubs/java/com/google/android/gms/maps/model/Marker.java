// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker: it keeps its place in the map's list
 * and has the map's view redrawn when its icon or info window changes.
 */
public final class Marker {

    private final List<Marker> mOwner;
    private final Runnable mChanged;
    private final LatLng mPosition;
    private final String mTitle;
    private BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options, List<Marker> owner, Runnable changed) {
        mOwner = owner;
        mChanged = changed;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mChanged.run();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
        mChanged.run();
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mChanged.run();
    }

    public void remove() {
        mOwner.remove(this);
        hideInfoWindow();
    }
}
