// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment: it keeps its markers, outlines, overlays and camera, projects
 * them onto the fragment's view (see Projection) and draws them there on a plain background.
 * A tap on the view reaches the info-window, marker or map click listener; a drag moves the camera.
 * Every camera move, and a new view size, is told to the camera change listener.
 */
public class GoogleMap {

    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    /** Size of a marker without an image, drawn as a dot. */
    private static final int DOT = 16;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<GroundOverlay> mOverlays = new ArrayList<>();
    private final UiSettings mUiSettings;
    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            if (mView != null) mView.invalidate();
        }
    };
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    /** The info window's view, measured and laid out, while a marker shows it. */
    private View mInfoWindow;
    /** The fragment's view while it has one. */
    View mView;

    GoogleMap(GoogleMapOptions options) {
        mUiSettings = new UiSettings(options);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons, mRedraw);
        mPolygons.add(polygon);
        mRedraw.run();
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, mOverlays, mRedraw);
        mOverlays.add(overlay);
        mRedraw.run();
        return overlay;
    }

    /** Moves the camera at once (no animation) and tells the camera change listener. */
    public void animateCamera(CameraUpdate update) {
        moveTo(update.mMove.apply(mCamera, width(), height()));
    }

    public Projection getProjection() {
        return new Projection(mCamera, width(), height());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** Kept only: the stand-in's view draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    private int width() {
        return mView != null ? mView.getWidth() : 0;
    }

    private int height() {
        return mView != null ? mView.getHeight() : 0;
    }

    private void moveTo(CameraPosition camera) {
        mCamera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)));
        cameraChanged();
    }

    /** Called by the view when the camera moved or the view's size (so its visible region) changed. */
    void cameraChanged() {
        mRedraw.run();
        if (mOnCameraChangeListener != null) mOnCameraChangeListener.onCameraChange(mCamera);
    }

    /** A drag by (dx, dy) pixels, while scroll gestures are enabled: the camera follows, unannounced until cameraChanged. */
    void panBy(float dx, float dy) {
        if (!mUiSettings.mScrollGesturesEnabled) return;
        Point centre = new Point(Math.round(width() / 2f + dx), Math.round(height() / 2f + dy));
        mCamera = new CameraPosition(getProjection().fromScreenLocation(centre), mCamera.zoom);
        mRedraw.run();
    }

    /** A tap on the view: the shown info window first, then the top marker there, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        Marker shown = shownMarker();
        if (shown != null && windowRect(shown, projection).contains((int) x, (int) y)) {
            if (mOnInfoWindowClickListener != null) mOnInfoWindowClickListener.onInfoWindowClick(shown);
            return;
        }
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            if (iconRect(marker, projection).contains((int) x, (int) y)) {
                // A listener that returns true has handled it; otherwise the window opens and the camera centres.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                    // The real map animates this move; here the camera jumps.
                    moveTo(new CameraPosition(marker.getPosition(), mCamera.zoom));
                }
                return;
            }
        }
        hideInfoWindow();
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        canvas.drawColor(Color.rgb(232, 228, 218));
        for (GroundOverlay overlay : mOverlays) {
            Point sw = projection.toScreenLocation(overlay.getBounds().southwest);
            Point ne = projection.toScreenLocation(overlay.getBounds().northeast);
            Bitmap image = overlay.getImage().toBitmap(mView.getResources());
            if (image != null) canvas.drawBitmap(image, null, new Rect(sw.x, ne.y, ne.x, sw.y), null);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Outlines only; the real map also fills polygons with their fill colour.
        for (Polygon polygon : mPolygons) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            path.close();
            paint.setColor(polygon.getStrokeColor());
            paint.setStrokeWidth(polygon.getStrokeWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (Marker marker : mMarkers) {
            Rect r = iconRect(marker, projection);
            Bitmap icon = icon(marker);
            if (icon != null) canvas.drawBitmap(icon, null, r, null);
            else canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), DOT / 2f, paint);
        }
        Marker shown = shownMarker();
        if (shown != null) {
            Rect r = windowRect(shown, projection);
            canvas.save();
            canvas.translate(r.left, r.top);
            // Drawn live each frame; the real map draws a snapshot taken when the window opens.
            mInfoWindow.draw(canvas);
            canvas.restore();
        }
    }

    private Bitmap icon(Marker marker) {
        return marker.getIcon() != null && mView != null ? marker.getIcon().toBitmap(mView.getResources()) : null;
    }

    /** The marker's image, its bottom centre on the marker's position. */
    private Rect iconRect(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = icon(marker);
        int w = icon != null ? icon.getWidth() : DOT, h = icon != null ? icon.getHeight() : DOT;
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    /** The info window, its bottom centre on the top of the marker's image. */
    private Rect windowRect(Marker marker, Projection projection) {
        Rect icon = iconRect(marker, projection);
        int w = mInfoWindow.getMeasuredWidth(), h = mInfoWindow.getMeasuredHeight();
        return new Rect(icon.centerX() - w / 2, icon.top - h, icon.centerX() - w / 2 + w, icon.top);
    }

    private Marker shownMarker() {
        for (Marker marker : mMarkers) if (marker.isInfoWindowShown() && mInfoWindow != null) return marker;
        return null;
    }

    /** The adapter's window, else its contents, else the marker's title; no window without any of them. */
    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        // Drawn bare; the real map wraps the contents in its default window frame.
        if (window == null && mInfoWindowAdapter != null) window = mInfoWindowAdapter.getInfoContents(marker);
        // Title only; the real default window also shows the snippet.
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(mView.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            title.setPadding(DOT, DOT / 2, DOT, DOT / 2);
            window = title;
        }
        if (window == null) return;
        window.measure(View.MeasureSpec.makeMeasureSpec(width(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        mInfoWindow = window;
        marker.showInfoWindow();
    }

    private void hideInfoWindow() {
        for (Marker marker : mMarkers) if (marker.isInfoWindowShown()) marker.hideInfoWindow();
        mInfoWindow = null;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
