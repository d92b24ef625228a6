/*
 * Hosts a Google map in a child fragment, places one marker per item the caller adds, and lets the
 * user draw a freehand region that limits which items get markers. Markers and their items live in
 * one marker-to-item map shared with the info window adapter and the marker click handler. Camera
 * moves are debounced by one second before the region listener is told to reload; a drawn region
 * instead fixes the bounds reported by getLatLngBounds and notifies the listener at once. Once the
 * map becomes available, the camera is restored from saved or paused bounds, or else from the last
 * known location.
 */
package com.garbetra.ui.fragment.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.fragment.NearbyFragment;
import com.garbetra.ui.widget.DrawView;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.ListUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MapFragment extends Fragment implements GoogleMap.OnCameraChangeListener, DrawView.OnDrawListener {

    /**
     * Argument key read by isShowAsRating, whose value is handed to the marker icon handler.
     */
    public static final String ARG_RATING = "rating";

    private OnVisibleRegionChangeListener mRegionListener;
    /**
     * Debounces camera moves: each change drops the pending message 0 and queues another one
     * second later, so the listener fires once after the camera settles.
     */
    private final Handler mRegionListenerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mRegionListener.onVisibleRegionChanged();
        }
    };


    /**
     * Zoom used both for the last-known-location start and for a single marker in showAllMarkers.
     */
    private static final float INITIAL_ZOOM = 15.0f;

    private OnModuleSelectionListener mListener;
    /**
     * Screen-pixel outline of the drawn region, set by onDrawDone and cleared by onDrawToggle;
     * null means no item is filtered out.
     */
    private com.garbetra.util.Polygon mPolygonPtr;
    /** The projection the polygon was drawn in; it keeps that camera when the map moves on. */
    private Projection mPolygonProjection;
    private GoogleMap mMap;
    private MarkerIconHandler mMarkerIconHandler;
    /**
     * Shared by reference with MarkerIconHandler and CustomInfoWindowAdapter, so markers added or
     * removed here are seen by both.
     */
    private Map<Marker, MapItem> mMarkerMap = Maps.newHashMap();
    /**
     * Camera to restore when the map is first obtained; filled from saved state or in onPause.
     */
    private LatLngBounds mInitialBounds;
    private EDirColorTheme mTheme;
    private int mColor1;
    private SupportMapFragment mMapFragment;
    private DrawView mDrawView;
    private MenuItem mDrawItem;
    private GroundOverlay mGroundOverlay;
    private Polygon mMapPolygon;
    /**
     * Geographic box around the drawn polygon; non-null means draw mode, which stops the debounced
     * updates and replaces the visible bounds.
     */
    private LatLngBounds mDrawRegion;

    public static MapFragment newInstance(boolean showAsRating) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_RATING, showAsRating);
        MapFragment f = new MapFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Left null when the activity does not implement the interface.
        if (activity instanceof OnModuleSelectionListener) {
            mListener = (OnModuleSelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTheme = EDirColorTheme.from(getActivity());
        mColor1 = mTheme.getColor(EDirColorTheme.Color.C1);
        // mListener is already set, because onAttach runs before onCreate.
        mMarkerIconHandler = new MarkerIconHandler(getActivity(), mListener, mMarkerMap, isShowAsRating(), mColor1);
        // On a first create the map fragment is not added yet, since onCreateView adds it, so this
        // finds nothing; onResume and addMarker try again.
        setUpMapIfNeeded();

        if (savedInstanceState != null) {
            // Read after the call above, so it only applies on a later attempt that obtains the
            // map for the first time.
            mInitialBounds = savedInstanceState.getParcelable("bounds");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removed first so that recreating the menu does not leave two items with this id.
        menu.removeItem(R.id.action_draw);
        inflater.inflate(R.menu.map, menu);

        // onDrawDone and onDrawToggle change this item's icon without a null check, so the menu
        // must exist before drawing starts.
        mDrawItem = menu.findItem(R.id.action_draw);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_draw:
                onDrawToggle();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem drawItem = menu.findItem(R.id.action_draw);
        if (drawItem != null) {
            // Trash while a region is drawn, draw icon otherwise; onDrawToggle sets the close icon
            // while the draw view is open.
            drawItem.setIcon(isMapDraw() ? R.drawable.ic_action_trash : R.drawable.ic_action_draw);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the drawn region if there is one, else the visible bounds; the value is null when
        // there is neither a region nor a map.
        outState.putParcelable("bounds", getLatLngBounds());
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();

        // Change parent fragment's action label
        Fragment f = getParentFragment();
        if (f instanceof NearbyFragment) {
            ((NearbyFragment) f).setModeListLabel(R.string.view_as_a_list);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remembered so setUpMapIfNeeded can restore the camera, once there is a map.
        if (mMap != null) {
            mInitialBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        mDrawView = (DrawView) view.findViewById(R.id.drawer);
        mDrawView.setOnDrawListener(this);

        // Looked up by tag first because the child fragment manager keeps the map fragment across
        // recreation; only a new one gets these options.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
        if (null == mMapFragment) {
            // With rotation and tilt off, screen up stays north, which lets onDrawDone turn pixel
            // box corners into south-west and north-east points.
            GoogleMapOptions opts = new GoogleMapOptions()
                    .compassEnabled(false)
                    .rotateGesturesEnabled(false)
                    .tiltGesturesEnabled(false)
                    .zoomGesturesEnabled(true)
                    .zoomControlsEnabled(false)
            ;

            mMapFragment = SupportMapFragment.newInstance(opts);
            // The commit runs later, so the map is not ready here; setUpMapIfNeeded obtains it in
            // onResume or addMarker.
            getChildFragmentManager().beginTransaction().replace(R.id.mapPlace, mMapFragment, "map").commit();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A region message still queued would reach the listener after its fragment has gone.
        mRegionListenerHandler.removeMessages(0);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Ignored while a region is drawn, since the reported bounds are then fixed to that
        // region.
        if (mRegionListener != null && mDrawRegion == null) {
            mRegionListenerHandler.removeMessages(0);
            mRegionListenerHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onDrawDone(List<Point> points, Bitmap drawBitmap) {
        // An empty stroke or a missing bitmap leaves the current state as it was.
        if (null == points || null == drawBitmap || points.isEmpty()) return;

        int color = mTheme.getColor(EDirColorTheme.Color.C1);
        // Outline at alpha 178 of 255 (about 70%) and fill at 51 of 255 (20%), both in the theme's
        // first colour.
        int stroke = Color.argb(178, Color.red(color), Color.green(color), Color.blue(color));
        int fill = Color.argb(51, Color.red(color), Color.green(color), Color.blue(color));

        int w = mDrawView.getWidth();
        int h = mDrawView.getHeight();

        // Kept in mPolygonProjection so later inside tests use the same pixel mapping as the
        // points converted here.
        Projection projection = mMap.getProjection();
        mPolygonProjection = projection;
        List<LatLng> latLngs = Lists.newArrayList();
        // Each point goes into both a pixel path, used for inside tests and for painting the fill,
        // and a coordinate list for the map outline.
        mPolygonPtr = new com.garbetra.util.Polygon(points.size());
        for (Point p : points) {
            mPolygonPtr.addPoint(p.x, p.y);
            latLngs.add(projection.fromScreenLocation(p));
        }
        mPolygonPtr.close();

        // The fill is painted into a bitmap the size of the draw view and stretched over the
        // visible region as a ground overlay, so each bitmap pixel lands on the map point that was
        // under it.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);

        Canvas canvas = new Canvas(bmp);
        canvas.drawPath(mPolygonPtr, paint);

        VisibleRegion region = mMap.getProjection().getVisibleRegion();
        GroundOverlayOptions opts = new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bmp))
                .positionFromBounds(region.latLngBounds);

        mGroundOverlay = mMap.addGroundOverlay(opts);

        mMapPolygon = mMap.addPolygon(new PolygonOptions()
                        .addAll(latLngs)
                        .strokeWidth(3)
                        .strokeColor(stroke)
        );

        // The drawing surface is hidden and emptied so its next use starts blank.
        mDrawView.setVisibility(View.GONE);
        mDrawView.clear();

        // Pixel bounding box; with north up, left-bottom becomes south-west and right-top
        // north-east, e.g. a box with left 100, top 200, right 500, bottom 600 takes the points
        // under (100,600) and (500,200).
        RectF bounds = mPolygonPtr.getBounds();
        LatLng bl = projection.fromScreenLocation(new Point((int) (bounds.left), (int) (bounds.bottom)));
        LatLng tr = projection.fromScreenLocation(new Point((int) (bounds.right), (int) (bounds.top)));

        mDrawItem.setIcon(R.drawable.ic_action_trash);
        mDrawRegion = new LatLngBounds(bl, tr);
        // Called directly, because once mDrawRegion is set onCameraChange no longer queues the
        // debounced call.
        mRegionListener.onVisibleRegionChanged();
    }

    public boolean isShowAsRating() {
        // False when no arguments were set.
        return getArguments() != null && getArguments().getBoolean(ARG_RATING, false);
    }

    public boolean isItemInPolygon(MapItem item) {
        boolean result;
        // With no drawn region every item passes.
        if (mPolygonPtr == null) {
            result = true;
        } else {
            LatLng position = new LatLng(item.getLatitude(), item.getLongitude());
            // Tested in screen pixels against the polygon, projected as when it was drawn, so the
            // camera having moved since does not change the result.
            Point p = mPolygonProjection.toScreenLocation(position);
            result = mPolygonPtr.inside(p);
        }
        return result;
    }

    public void addMarker(MapItem item) {
        // Compared by equals against every stored item, so an item already shown is not added
        // twice; the scan is linear in the marker count.
        if (!mMarkerMap.values().contains(item)) {
            setUpMapIfNeeded();
            // Items outside the drawn region get neither a marker nor a map entry.
            if (isItemInPolygon(item)) {
                LatLng position = new LatLng(item.getLatitude(), item.getLongitude());
                Bitmap bitmap = mMarkerIconHandler.getBitmapByMapItem(item);
                Marker m = mMap.addMarker(new MarkerOptions().title(item.toString()).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(position));
                mMarkerMap.put(m, item);
            }
        }
    }

    /**
     * True when there are no markers; otherwise stops at the first marker outside the visible
     * bounds.
     */
    public boolean isAllMarkersVisible() {
        Collection<Marker> markers = mMarkerMap.keySet();
        boolean result = true;
        VisibleRegion region = mMap.getProjection().getVisibleRegion();
        for (Marker m : markers) {
            if (!region.latLngBounds.contains(m.getPosition())) {
                result = false;
                break;
            }
        }
        return result;
    }

    public void showAllMarkers() {
        Collection<Marker> markers = mMarkerMap.keySet();
        // Start values are the inverse extremes so the first marker sets every bound; with no
        // markers they stay inverted, and there is nothing to frame unless a region is drawn.
        double southWestLat = 90, southWestLng = 180, northEastLat = -90, northEastLng = -180;
        LatLng p = null;
        // E.g. markers at (-42.9, 147.3) and (-41.4, 147.1) give south-west (-42.9, 147.1) and
        // north-east (-41.4, 147.3).
        for (Marker m : markers) {
            p = m.getPosition();
            southWestLat = Math.min(southWestLat, p.latitude);
            southWestLng = Math.min(southWestLng, p.longitude);
            northEastLat = Math.max(northEastLat, p.latitude);
            northEastLng = Math.max(northEastLng, p.longitude);
        }
        // With no markers but a region drawn, the camera still frames the region.
        if (markers.isEmpty() && !isMapDraw()) return;

        LatLngBounds bounds;
        if (isMapDraw()) {
            bounds = getLatLngBounds();
        } else {
            bounds = new LatLngBounds(new LatLng(southWestLat, southWestLng), new LatLng(northEastLat, northEastLng));
        }

        mMap.setOnCameraChangeListener(null);
        // p holds the last marker's position, the only one when the count is one, so a single
        // marker is centred at INITIAL_ZOOM instead of being fitted as a zero-size box.
        if (markers.size() == 1 && p != null && !isMapDraw()) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(p, INITIAL_ZOOM));
        } else {
            // Fits the box with 100 pixels of padding.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
        mMap.setOnCameraChangeListener(this);
    }

    public LatLngBounds getLatLngBounds() {
        // Drawn region first, then the map's visible bounds, and null before a map exists.
        return mDrawRegion != null ? mDrawRegion : mMap != null ? mMap.getProjection().getVisibleRegion().latLngBounds : null;
    }

    public void setOnVisibleRegionChangeListener(OnVisibleRegionChangeListener listener) {
        this.mRegionListener = listener;
    }

    public void removeAllMarkers() {
        Collection<Marker> markers = mMarkerMap.keySet();
        List<Marker> removedMarkers = Lists.newArrayList();
        for (Marker m : markers) {
            // A marker stays only while its info window is open and its position still lies in the
            // drawn outline or the current bounds; every other marker leaves the map.
            if (!m.isInfoWindowShown() || !isPositionInBounds(m.getPosition())) {
                m.remove();
                removedMarkers.add(m);
            }
        }

        // Taken out of the HashMap in a second pass, since removing keys while iterating its key
        // set would throw ConcurrentModificationException.
        for (Marker m : removedMarkers) {
            mMarkerMap.remove(m);
        }
    }

    public ArrayList<Module> getItems() {
        Collection<MapItem> items = mMarkerMap.values();
        // Items come in HashMap iteration order, not the order they were added.
        return ListUtil.convertFromMapItem(items);
    }

    public boolean isMapDraw() {
        return mDrawRegion != null;
    }

    private boolean isPositionInBounds(LatLng position) {
        boolean result;
        if (mPolygonPtr != null) {
            // Same pixel test, against the drawing-time projection, as isItemInPolygon.
            Point p = mPolygonProjection.toScreenLocation(position);
            result = mPolygonPtr.inside(p);
        } else {
            // Without a polygon, tests against the drawn region or the visible bounds from
            // getLatLngBounds.
            result = getLatLngBounds().contains(position);
        }
        return result;
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            Fragment f = getChildFragmentManager().findFragmentByTag("map");
            if (f instanceof SupportMapFragment) {
                // getMap can return null while the map is not ready; mMap then stays null and a
                // later call tries again.
                mMap = ((SupportMapFragment) f).getMap();
                if (mMap != null) {
                    if (mInitialBounds != null) {
                        try {
                            // With padding 0, this form of newLatLngBounds throws
                            // IllegalStateException if the map has not been laid out yet; the
                            // camera then keeps its default.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mInitialBounds, 0));
                        } catch (IllegalStateException ignore) {
                        }
                    } else {
                        // With no saved bounds, centres on the last known location if there is
                        // one; otherwise the camera is not moved.
                        Location lastLocation = LocationUtils.LAST_LOCATION;
                        if (lastLocation != null) {
                            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, INITIAL_ZOOM));
                        }
                    }
                    // Runs only on the call that first obtains the map.
                    setUpMap();
                }
            }
        }
    }

    private void setUpMap() {
        // The adapter gets the same map instance, so it finds items for markers added later too.
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity(), mMarkerMap));
        // One handler takes marker clicks, map clicks and info window clicks.
        mMap.setOnMarkerClickListener(mMarkerIconHandler);
        mMap.setOnMapClickListener(mMarkerIconHandler);
        mMap.setOnInfoWindowClickListener(mMarkerIconHandler);
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(this);

        UiSettings settings = mMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
    }

    private void onDrawToggle() {
        // One action both opens drawing and clears it: anything drawn or an open draw view is
        // cleared, otherwise the draw view is opened.
        boolean isDrawn = false;
        if (mPolygonPtr != null) {
            // The pixel outline is dropped in every case.
            mPolygonPtr = null;
        }

        if (mMapPolygon != null) {
            mMapPolygon.remove();
            mMapPolygon = null;
            isDrawn = true;
        }

        if (mGroundOverlay != null) {
            mGroundOverlay.remove();
            mGroundOverlay = null;
            isDrawn = true;
        }

        boolean isDrawViewVisible = false;
        if (mDrawView.getVisibility() != View.GONE) {
            mDrawView.setVisibility(View.GONE);
            isDrawViewVisible = true;
        }

        // E.g. the first tap with nothing drawn opens the view; a second tap before finishing, or
        // a tap after onDrawDone, clears it and notifies the listener so items reload for the
        // visible area.
        if (isDrawn || isDrawViewVisible) {
            mDrawRegion = null;
            mDrawItem.setIcon(R.drawable.ic_action_draw);
            mRegionListener.onVisibleRegionChanged();
        } else {
            mDrawView.setVisibility(View.VISIBLE);
            mDrawItem.setIcon(R.drawable.ic_action_close);
        }
    }

    /**
     * Told when the area to load items for changes: after the camera settles, when a region is
     * drawn, and when it is cleared.
     */
    public interface OnVisibleRegionChangeListener {
        void onVisibleRegionChanged();
    }
}
