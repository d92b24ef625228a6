// Favourites job J33: marked on the details, listed under their tabs in the root's favourites section.
package com.garbetra.ui.activity;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.event.EventActivity;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.garbetra.util.FavoriteUtil;
import com.tasmanianfoodguide.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks items through their detail screens and then reads the root's favourites section. There,
 * each tab lists its items from a ListView in the ViewPager page at that tab's position.
 * waitForIds waits for an exact row count, so a wait for zero rows also covers an item being
 * removed.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void markedItemsShowUnderTheirTabsAndUnmarkedOnesGo() {
        api.loadConfiguration();
        // Listing 7 and event 405 are marked before the root is built, so its favourites pages
        // must load them from storage.
        toggleFavorite(ListingActivity.class, ListingActivity.EXTRA_LISTING_ID, 7);
        toggleFavorite(EventActivity.class, "eventId", 405);

        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity root = controller.get();
        ListView drawer = root.findViewById(R.id.navigation);
        for (int i = 0; i < drawer.getCount(); i++) {
            // The favourites section is found by its drawer label rather than by a fixed row
            // number.
            if ("Favorites".equals(drawer.getItemAtPosition(i))) drawer.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();

        // The tab strip's first child holds one TextView per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals(List.of("Listings", "Deals", "Events", "Classifieds", "Articles"), titles);

        ViewPager pager = root.findViewById(R.id.viewpager);
        // Tapping the third tab must select page 2, the events page.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Event 405 appears only on the events page, listing 7 only on the listings page, and the
        // deals page stays empty.
        assertEquals(List.of(405L), waitForIds(pager, 2, 1));
        assertEquals(List.of(7L), waitForIds(pager, 0, 1));
        assertTrue(waitForIds(pager, 1, 0).isEmpty());

        // A second toggle unmarks listing 7. Pausing and resuming the root must then drop it from
        // the listings page while the events page keeps 405.
        toggleFavorite(ListingActivity.class, ListingActivity.EXTRA_LISTING_ID, 7);
        controller.pause().resume();
        assertTrue(waitForIds(pager, 0, 0).isEmpty());
        assertEquals(List.of(405L), waitForIds(pager, 2, 1));
    }

    @Test
    public void tappingABoxLeftOpenWhileAnotherMarkedTheItemStoresWhatItShows() {
        api.loadConfiguration();
        // This detail stays open while another detail marks listing 7, so its box still shows the
        // older state when it is tapped.
        Activity first = Robolectric.buildActivity(ListingActivity.class,
                new Intent().putExtra(ListingActivity.EXTRA_LISTING_ID, 7L)).setup().get();
        idleUntil(() -> first.findViewById(R.id.favorite) != null && first.findViewById(R.id.favorite).isClickable());
        toggleFavorite(ListingActivity.class, ListingActivity.EXTRA_LISTING_ID, 7);

        CheckBox box = first.findViewById(R.id.favorite);
        box.performClick();
        Listing listing = new Listing();
        listing.setId(7);
        // After the tap, the stored favourite state must match what the stale box now shows.
        assertEquals(box.isChecked(), new FavoriteUtil(first).isFavorite(listing));
    }

    /** Opens the item's detail as the app does and taps its favourite box. */
    private static void toggleFavorite(Class<? extends Activity> detail, String extra, long id) {
        Activity activity = Robolectric.buildActivity(detail, new Intent().putExtra(extra, id)).setup().get();
        idleUntil(() -> activity.findViewById(R.id.favorite) != null && activity.findViewById(R.id.favorite).isClickable());
        CheckBox box = activity.findViewById(R.id.favorite);
        // Every toggle must flip the box, so each call both marks or unmarks and checks that the
        // box changed.
        boolean checked = box.isChecked();
        box.performClick();
        assertEquals(!checked, box.isChecked());
    }

    /** The ids the favourites page at the given position lists, once it holds that many. */
    private static List<Long> waitForIds(ViewPager pager, int position, int count) {
        // The page for a position is taken as the pager's child at that index, and its list is the
        // one android.R.id.list names.
        ListView list = (ListView) pager.getChildAt(position).findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<Long> ids = new ArrayList<Long>();
        // Each adapter item is a Module, and its id is what the assertions compare.
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((Module) list.getAdapter().getItem(i)).getId());
        return ids;
    }
}
