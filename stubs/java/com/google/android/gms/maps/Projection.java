// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels to and from LatLng for one camera and map view size: Web Mercator, the world
 * 256 px wide at zoom 0 and twice as wide at each zoom level, the camera target at the view's centre.
 */
public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize(mCamera.zoom);
        return new Point(
                (int) Math.round((x(location.longitude) - x(mCamera.target.longitude)) * size + mWidth / 2.0),
                (int) Math.round((y(location.latitude) - y(mCamera.target.latitude)) * size + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(mCamera.zoom);
        double x = x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / size;
        double y = y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / size;
        return new LatLng(latitude(y), Math.max(-180, Math.min(180, x * 360 - 180)));
    }

    /** The view's corners as bounds; null while the view has no size. */
    public VisibleRegion getVisibleRegion() {
        if (mWidth == 0 || mHeight == 0) return new VisibleRegion(null);
        return new VisibleRegion(new LatLngBounds(
                fromScreenLocation(new Point(0, mHeight)), fromScreenLocation(new Point(mWidth, 0))));
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude to a world x from 0 (180 W) to 1 (180 E). */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to a world y from 0 (north) to 1 (south). */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
