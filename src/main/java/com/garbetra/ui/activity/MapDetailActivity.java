/*
 * Centres the layout's map fragment on the item's coordinates at zoom 15 and adds one marker
 * titled with the given title. The marker uses the event pin for an Event and the business pin for
 * any other MapItem.
 */
package com.garbetra.ui.activity;

import android.os.Bundle;

import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.MapItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tasmanianfoodguide.R;

/**
 * Shows one listing or event on the whole-screen map (IntentUtil.openMapDetail).
 */
public class MapDetailActivity extends BaseActivity {

    public static final String EXTRA_ITEM = "extra:item";
    public static final String EXTRA_TITLE = "extra:title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);
        setupFinishOnUp();

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        MapItem item = getIntent().getParcelableExtra(EXTRA_ITEM);
        setTitle(title);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.maps);
        // getMap can return null when the map is unavailable, and then only the title is set.
        GoogleMap map = mapFragment.getMap();
        if (map != null) {
            // Built once, then used both for the camera target and for the marker position, so the
            // two always match.
            LatLng point = new LatLng(item.getLatitude(), item.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
            map.addMarker(new MarkerOptions()
                    .position(point)
                    .title(title)
                    .icon(BitmapDescriptorFactory.fromResource(
                            item instanceof Event ? R.drawable.ic_pin_events : R.drawable.ic_pin_business))
            );
        }
    }
}
