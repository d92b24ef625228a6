// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int width, int height) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the view less the padding
     * on each side. The view must have its size already, or applying it throws IllegalStateException.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition from, int width, int height) {
                if (width == 0 || height == 0) {
                    throw new IllegalStateException("The map view has no size yet: it has not been laid out.");
                }
                double x1 = Projection.x(bounds.southwest.longitude), x2 = Projection.x(bounds.northeast.longitude);
                double y1 = Projection.y(bounds.southwest.latitude), y2 = Projection.y(bounds.northeast.latitude);
                double scale = Math.min(Math.max(1, width - 2 * padding) / Math.abs(x2 - x1),
                        Math.max(1, height - 2 * padding) / Math.abs(y2 - y1));
                LatLng centre = new LatLng(Projection.latitude((y1 + y2) / 2), (x1 + x2) / 2 * 360 - 180);
                return new CameraPosition(centre, (float) (Math.log(scale / 256) / Math.log(2)));
            }
        });
    }
}
