// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps.model;

import java.util.List;

/** An image laid on a GoogleMap, made by GoogleMap.addGroundOverlay. */
public final class GroundOverlay {

    private final GroundOverlayOptions mOptions;
    private final List<GroundOverlay> mOwner;
    private final Runnable mChanged;

    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> owner, Runnable changed) {
        mOptions = options;
        mOwner = owner;
        mChanged = changed;
    }

    public BitmapDescriptor getImage() {
        return mOptions.getImage();
    }

    public LatLngBounds getBounds() {
        return mOptions.getBounds();
    }

    public void remove() {
        mOwner.remove(this);
        mChanged.run();
    }
}
