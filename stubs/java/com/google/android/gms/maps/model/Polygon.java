// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps.model;

import java.util.List;

/** An outline on a GoogleMap, made by GoogleMap.addPolygon. */
public final class Polygon {

    private final PolygonOptions mOptions;
    private final List<Polygon> mOwner;
    private final Runnable mChanged;

    public Polygon(PolygonOptions options, List<Polygon> owner, Runnable changed) {
        mOptions = options;
        mOwner = owner;
        mChanged = changed;
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }

    public float getStrokeWidth() {
        return mOptions.getStrokeWidth();
    }

    public int getStrokeColor() {
        return mOptions.getStrokeColor();
    }

    public void remove() {
        mOwner.remove(this);
        mChanged.run();
    }
}
