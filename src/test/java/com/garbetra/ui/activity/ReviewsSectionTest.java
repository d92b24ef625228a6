// Reviews section job J34: the root's recent reviews and the map of reviewed listings.
package com.garbetra.ui.activity;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Review;
import com.garbetra.ui.adapter.ReviewAdapter;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.garbetra.ui.fragment.map.MapFragment;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tests the root's review sections, each opened from the navigation drawer of a RootActivity that
 * setUp builds after a location has been set.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewsSectionTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private RootActivity mRoot;

    @Before
    public void setUp() {
        api.loadConfiguration();
        // The same point as the nearby tests; it decides the map's start area and the reference
        // point for the distance ordering.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-42.8829);
        location.setLongitude(147.3336);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Built after the location is stored, so the root can read that location when it starts.
        mRoot = Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    @Test
    public void recentReviewsListNewestFirstAndOpenTheirListing() {
        openSection("Recent reviews");
        ListView list = mRoot.findViewById(R.id.listView);
        // Seven review rows, not counting footer rows.
        idleUntil(() -> list.getCount() - list.getFooterViewsCount() == 7);
        assertEquals("Good range, pricey", ((Review) list.getItemAtPosition(0)).getTitle());

        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(mRoot).getNextStartedActivity();
        assertEquals(ListingActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 for getLongExtra makes a missing listing id fail the check instead of
        // passing.
        assertEquals(7L, intent.getLongExtra(ListingActivity.EXTRA_LISTING_ID, 0));
    }

    @Test
    public void reviewsMapShowsTheReviewedListingsInView() {
        openSection("Reviews map");

        MapFragment map = (MapFragment) mRoot.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("rmap");
        // Lets the map's one-second delay pass before waiting for its first items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> !map.getItems().isEmpty());
        Set<String> titles = new TreeSet<String>();
        for (Module item : map.getItems()) {
            titles.add(((Listing) item).getTitle());
        }
        // in view: the fish shop, the whisky bar and the distillery; the last has no review
        assertEquals(Set.of("Salamanca Fish Co", "Waterfront Whisky Bar"), titles);
    }

    @Test
    public void nearbyOrderPutsNearerListingsFirstAndReviewsWithoutAListingLast() throws Exception {
        // Launceston, no listing, Hobart; the location set up is Hobart
        List<Review> reviews = new ArrayList<Review>();
        // The middle "null" parses to a review whose listing is null.
        for (String listing : new String[] {"{\"latitude\":-41.44,\"longitude\":147.14}", "null",
                "{\"latitude\":-42.88,\"longitude\":147.33}"}) {
            reviews.add(new ObjectMapper().readValue("{\"listing\":" + listing + "}", Review.class));
        }
        // The assertions read the same list, so orderByDistance must reorder it in place: Hobart,
        // nearest the set location, comes first, Launceston next, and the review with no listing
        // comes last.
        new ReviewAdapter(mRoot, reviews).orderByDistance();
        // A delta of 0 requires the exact parsed value.
        assertEquals(-42.88, reviews.get(0).getListing().getLatitude(), 0);
        assertEquals(-41.44, reviews.get(1).getListing().getLatitude(), 0);
        assertNull(reviews.get(2).getListing());
    }

    @Test
    public void reviewsMapTakesAListingWithAHalfStarRatingAndAClick() throws Exception {
        openSection("Reviews map");
        MapFragment map = (MapFragment) mRoot.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("rmap");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> !map.getItems().isEmpty());

        // The added listing sits exactly at the set location and has a rating of 3.5.
        map.addMarker(new ObjectMapper().readValue(
                "{\"id\":99,\"rating\":3.5,\"latitude\":-42.8829,\"longitude\":147.3336}", Listing.class));
        View mapView = map.getChildFragmentManager().findFragmentByTag("map").getView();
        // A down and up at (1,1) with zero times makes a tap on the map view.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Two reviewed listings plus the added one: the half-star rating and the tap must neither
        // drop nor duplicate a marker.
        assertEquals(3, map.getItems().size());
    }

    private void openSection(String label) {
        ListView drawer = mRoot.findViewById(R.id.navigation);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Every entry equal to the label is clicked, not only the first.
            if (label.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        // Idling lets the fragment transaction that the click started run.
        ShadowLooper.idleMainLooper();
    }
}
