/*
 * Shows listings for review on a child map and reloads them whenever the visible area changes.
 * Each region change cancels any pending search and requests listings inside the current bounds. A
 * result replaces all markers, and a failure clears them. The child map is found or created on
 * every resume, and the running request is cancelled on pause.
 */
package com.garbetra.ui.fragment.review;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.ui.fragment.map.MapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.tasmanianfoodguide.R;

import java.util.List;

public class ReviewMapFragment extends Fragment
        implements MapFragment.OnVisibleRegionChangeListener,
        RequestListener<ListingResult> {

    private MapFragment mMapFragment;
    /**
     * Holds the search in flight, if any, so that a newer search or onPause can cancel it.
     */
    private ClientRequest mRequest;
    /**
     * Holds the menu from the last onPrepareOptionsMenu call and is null until one has run;
     * onPause uses it to drop the draw action.
     */
    private Menu mMenu;
    private MenuItem mItemDraw;

    @Override
    public void onResume() {
        super.onResume();
        setupMapFragment();
    }

    @Override
    public void onPause() {
        // Remove draw menu
        if (mMenu != null)
            mMenu.removeItem(R.id.action_draw);
        if (mRequest != null)
            mRequest.cancel();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_review_map,
                container,
                false
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onPrepareOptionsMenu never runs and mMenu stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mMenu = menu;
    }

    @Override
    public void onSuccess(ListingResult result) {
        // The markers are cleared before the success check, so an unsuccessful result also leaves
        // the map empty.
        mMapFragment.removeAllMarkers();
        if (result.isSuccess()) {
            List<Listing> listings = result.getResults();
            if (listings != null && !listings.isEmpty()) {
                for (Listing listing : listings) {
                    mMapFragment.addMarker(listing);
                }
            }
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        mMapFragment.removeAllMarkers();
    }

    @Override
    public void onCancel() {
        // Do nothing
    }

    @Override
    public void onVisibleRegionChanged() {
        redoSearch();
    }

    private void setupMapFragment() {
        // Recover MapFragment
        mMapFragment = (MapFragment) getChildFragmentManager()
                .findFragmentByTag("rmap");
        if (mMapFragment == null) {
            // Instantiate a new one
            mMapFragment = MapFragment.newInstance(true);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.map_content, mMapFragment, "rmap")
                    .commit();
        }

        // The listener is set on every resume, whether the map fragment was found or newly made.
        mMapFragment.setOnVisibleRegionChangeListener(this);
    }

    private void redoSearch() {
        if (mRequest != null) {
            mRequest.cancel();
        }

        final ClientRequest.Builder builder = new ClientRequest.Builder(
                ListingResult.class).searchBy(SearchBy.MAP_REVIEW);

        final LatLngBounds bounds = mMapFragment.getLatLngBounds();
        // Without bounds, the search is sent with no area. Bounds are passed as southwest latitude
        // and longitude, then northeast latitude and longitude.
        if (bounds != null) {
            builder.bounds(
                    bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude
            );
        }

        mRequest = builder.create();
        mRequest.setRequestListener(this);
        mRequest.asyncGet();
    }
}
