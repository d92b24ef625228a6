// Nearby job J30 against the API stand-in: the map's markers and count, the list mode, a drawn area.
package com.garbetra.ui.activity;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.fragment.NearbyFragment;
import com.garbetra.ui.fragment.map.MapFragment;
import com.garbetra.util.ConfigurationManager;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/**
 * Robolectric tests of NearbyActivity that drive its map, list mode and drawing overlay; each test
 * builds the activity through openListingsNearby or its own intent, stores it in mActivity, then
 * reads the screen through the label(), nearby() and titles() helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Set only when a test builds the activity, so label(), nearby() and showAsList() must not be
     * called before that or they dereference null.
     */
    private NearbyActivity mActivity;

    @Before
    public void setUp() {
        // Runs before each test so that ConfigurationManager already holds a configuration; the
        // deals test restores and edits that stored copy.
        api.loadConfiguration();
    }

    @Test
    public void showsTheListingsInsideTheVisibleAreaAndTheirCount() {
        // Set before the activity is built so the map can start its camera around this point
        // instead of on the whole world.
        setLocation(-42.8829, 147.3336);
        MapFragment map = openListingsNearby();

        // The title comes from the "title" extra that openListingsNearby puts into the intent.
        assertEquals("Listings nearby", mActivity.getTitle().toString());
        // at zoom 15 around the Waterfront Whisky Bar, three listings lie inside the visible area
        assertEquals(Set.of("Old Wharf Distillery", "Salamanca Fish Co", "Waterfront Whisky Bar"), titles(map));
        // The count in the label matches the three titles above; Set comparison is by content, so
        // the TreeSet from titles() equals Set.of regardless of order.
        assertEquals("3 Listings found in this area", label());
    }

    @Test
    public void listModeShowsTheMapsListingsAndPagesOn() {
        // Ten markers although the label says 11: the map holds the first page only, and the list
        // below fetches the eleventh.
        MapFragment map = openListingsNearbyOverHobart();
        assertEquals(10, titles(map).size());

        ListView list = showAsList();
        assertEquals(titles(map), titles(list));
        // The view-mode button's text flips to offer the way back once the list is shown.
        assertEquals("View as map", ((TextView) mActivity.findViewById(R.id.viewMode)).getText().toString());

        // scrolled to the last row, the list asks for the next page
        list.setSelection(list.getCount() - 2);
        // Runs the scroll callbacks so the next-page request starts before the wait below begins.
        shadowOf(Looper.getMainLooper()).idle();
        // 10 rows from the first page plus 1 from the second equals the 11 the label reported.
        idleUntil(() -> titles(list).size() == 11);
        assertTrue(titles(list).contains("Kingston Beach Bistro"));
    }

    @Test
    public void listModeAsksAgainForAPageThatFailedToLoad() {
        openListingsNearbyOverHobart();
        ListView list = showAsList();
        // The last adapter position is the footer holding the progress bar; the checks below watch
        // this view's visibility.
        View progress = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.progressBar);

        // the site can't be reached while the list asks for its second page
        api.setReachable(false);
        scrollToEnd(list);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // After the failed request the footer stops showing progress without adding any rows.
        idleUntil(() -> progress.getVisibility() == View.GONE);

        api.setReachable(true);
        // Scrolls a screen back up so that reaching the end again is a new scroll, not a list
        // already resting at its end.
        list.scrollListBy(-list.getHeight());
        scrollToEnd(list);
        idleUntil(() -> titles(list).size() == 11);
    }

    @Test
    public void dealsNearbyShowTheirCountAfterANearbyScreenOfASiteWithoutDeals() {
        Configuration conf = ConfigurationManager.from(RuntimeEnvironment.getApplication()).restore();
        // Drops the deals tab from the stored configuration, so the first nearby screen opens for
        // a site without deals.
        conf.getTabs().removeIf(tab -> "deals".equals(tab.getLink()));
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).store(conf);
        openListingsNearby();
        // Loads the full configuration again, deals tab included, before the deals screen is
        // built.
        api.loadConfiguration();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class)
                .putExtra("title", "Deals nearby")
                .putExtra("module", Deal.class);
        // Replaces mActivity, so label() reads the deals screen and not the listings screen opened
        // above.
        mActivity = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        waitForSearch();
        // Only the suffix is checked; this test does not fix the number of deals.
        assertTrue(label().endsWith("Deals found in this area"));
    }

    @Test
    public void aDrawnOutlineKeepsOnlyTheListingsInsideIt() {
        setLocation(-42.8829, 147.3336);
        MapFragment map = openListingsNearby();
        // The projection turns coordinates into pixels under the camera the location set up, so
        // the points below move if the start location or zoom changes.
        Projection projection = ((SupportMapFragment) map.getChildFragmentManager().findFragmentByTag("map")).getMap().getProjection();
        Point fish = projection.toScreenLocation(new LatLng(-42.8867, 147.331));
        // The fish shop lies south-west of the distillery, so fish.x < wharf.x and fish.y >
        // wharf.y on screen.
        Point wharf = projection.toScreenLocation(new LatLng(-42.881, 147.337));

        shadowOf(mActivity).clickMenuItem(R.id.action_draw);
        shadowOf(Looper.getMainLooper()).idle();
        View drawView = mActivity.findViewById(R.id.drawer);
        assertEquals(View.VISIBLE, drawView.getVisibility());
        // a triangle over the upper right of the box from the fish shop to the distillery: its
        // bounds hold all three listings, the triangle only the whisky bar and the distillery
        touch(drawView, MotionEvent.ACTION_DOWN, fish.x - 20, wharf.y - 20);
        touch(drawView, MotionEvent.ACTION_MOVE, wharf.x + 20, wharf.y - 20);
        touch(drawView, MotionEvent.ACTION_UP, wharf.x + 20, fish.y + 20);
        // Waits until the label has left its loading text, which means the search for the drawn
        // outline has answered.
        idleUntil(() -> !label().startsWith("Loading"));

        assertEquals(View.GONE, drawView.getVisibility());
        assertEquals(Set.of("Old Wharf Distillery", "Waterfront Whisky Bar"), titles(map));

        // the user drags the map aside, then searches again from the overlay
        View mapView = map.getChildFragmentManager().findFragmentByTag("map").getView();
        touch(mapView, MotionEvent.ACTION_DOWN, wharf.x, wharf.y);
        touch(mapView, MotionEvent.ACTION_MOVE, wharf.x - 200, wharf.y);
        touch(mapView, MotionEvent.ACTION_UP, wharf.x - 200, wharf.y);
        shadowOf(mActivity).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing done on the search overlay runs the search again.
        mActivity.getWindow().getDecorView().findViewById(R.id.action_done).performClick();
        idleUntil(() -> !label().startsWith("Loading"));
        assertEquals(Set.of("Old Wharf Distillery", "Waterfront Whisky Bar"), titles(map));
    }

    /**
     * Setup takes the activity through create, start and resume; the returned fragment is the
     * "map" child inside the NearbyFragment.
     */
    private MapFragment openListingsNearby() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class)
                .putExtra("title", "Listings nearby")
                .putExtra("module", Listing.class);
        mActivity = Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
        waitForSearch();
        return (MapFragment) nearby().getChildFragmentManager().findFragmentByTag("map");
    }

    /**
     * Opens listings nearby with no location, where the map starts on the whole world, and drags
     * Hobart to the map's centre, as the user does; waits for that area's search.
     */
    private MapFragment openListingsNearbyOverHobart() {
        // The touch goes down on Hobart's screen point and is released at the view's centre, so
        // the map pans until Hobart is centred.
        MapFragment map = openListingsNearby();
        SupportMapFragment mapFragment = (SupportMapFragment) map.getChildFragmentManager().findFragmentByTag("map");
        View mapView = mapFragment.getView();
        Point hobart = mapFragment.getMap().getProjection().toScreenLocation(new LatLng(-42.88, 147.33));
        touch(mapView, MotionEvent.ACTION_DOWN, hobart.x, hobart.y);
        touch(mapView, MotionEvent.ACTION_MOVE, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        touch(mapView, MotionEvent.ACTION_UP, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        // The wait is for the exact text, so a count left over from the world view cannot satisfy
        // it.
        waitForSearch("11 Listings found in this area");
        return map;
    }

    /** Switches the screen to its list mode and returns the list. */
    private ListView showAsList() {
        mActivity.findViewById(R.id.viewMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list lives in the NearbyFragment's child fragment tagged "list".
        return ((ListFragment) nearby().getChildFragmentManager().findFragmentByTag("list")).getListView();
    }

    /** Lets the map's one-second wait after a camera change pass, then waits for the answer. */
    private void waitForSearch() {
        waitForSearch("found");
    }

    private void waitForSearch(String label) {
        // Letting one second pass runs the map's delayed search; only then can the wait for the
        // label make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the default "found", the label's number does not matter.
        idleUntil(() -> label().contains(label));
    }

    private NearbyFragment nearby() {
        return (NearbyFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String label() {
        return firstText(mActivity.findViewById(R.id.moduleSelection));
    }

    /**
     * The TreeSet sorts the titles and merges duplicates; the cast means this helper fits only
     * screens whose map holds listings.
     */
    private static Set<String> titles(MapFragment map) {
        Set<String> titles = new TreeSet<String>();
        for (Module item : map.getItems()) {
            titles.add(((Listing) item).getTitle());
        }
        return titles;
    }

    private static Set<String> titles(ListView list) {
        Set<String> titles = new TreeSet<String>();
        // Footer rows are counted by getCount() but are not listings, so the loop stops before
        // them.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((Listing) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    private static void scrollToEnd(ListView list) {
        // At most 50 half-screen scrolls; the cap ends the loop if the list never shows its last
        // position.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; callers send DOWN, MOVE and UP
        // in that order to make one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Package-private so that RootActivityTest can set the same location; the time is set to now
     * so the fix is current.
     */
    static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Searches depth-first and returns the first TextView's text, or null when the tree has none.
     */
    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String text = firstText(((ViewGroup) v).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
