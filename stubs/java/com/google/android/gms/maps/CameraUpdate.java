// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move made by CameraUpdateFactory, worked out against the map view's size when applied. */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, int width, int height);
    }

    final Move mMove;

    CameraUpdate(Move move) {
        mMove = move;
    }
}
