/*
 * Robolectric tests of RootActivity: keyword search handing off to ListingResultActivity, the
 * search overlay through a restart, the About section, the Nearby section's module picker, and
 * leaving Nearby before its delayed map search. Each test loads the configuration through the rule
 * and may edit it and store it with ConfigurationManager before building the root, so the root
 * sees the edited copy. Sections are opened through openSection, which clicks matching drawer
 * entries and then idles the main looper.
 */
package com.garbetra.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.listing.ListingResultActivity;
import com.garbetra.ui.fragment.NearbyFragment;
import com.garbetra.ui.fragment.map.MapFragment;
import com.garbetra.util.ConfigurationManager;
import com.tasmanianfoodguide.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void searchFromListingsOpensItsResultsWithTheKeyword() {
        api.loadConfiguration();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(root).clickMenuItem(R.id.action_search);
        // Idling lets the search overlay appear before its keyword field is looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) root.findViewById(R.id.keyword)).setText("bakehouse");
        root.getWindow().getDecorView().findViewById(R.id.action_done).performClick();

        // getNextStartedActivity removes the recorded intent; the results screen is then built
        // from that same intent.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(ListingResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bakehouse", intent.getStringExtra(ListingResultActivity.EXTRA_KEYWORD));

        ListingResultActivity results = Robolectric.buildActivity(ListingResultActivity.class, intent).setup().get();
        ListView list = results.findViewById(R.id.listView);
        // Waits for at least one row beyond the footers before counting.
        idleUntil(() -> list.getCount() > list.getFooterViewsCount());
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
        assertEquals("Battery Point Bakehouse", ((Listing) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void searchKeepsItsDoneButtonWhenTheUserComesBack() {
        api.loadConfiguration();
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        ShadowLooper.idleMainLooper();
        // A full trip out and back: pause, stop, restart, start, resume.
        controller.pause().stop().restart().start().resume();

        assertTrue(controller.get().getWindow().getDecorView().findViewById(R.id.action_done).isShown());
    }

    @Test
    public void aboutWithoutAnEmailHidesItsEmailButton() {
        Configuration conf = api.loadConfiguration();
        // The email is cleared and stored before the root is built, so the About screen reads a
        // configuration with no email.
        conf.getAbout().setEmail(null);
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).store(conf);
        RootActivity root = openSection("About");

        assertEquals(conf.getAbout().getText(), ((TextView) root.findViewById(R.id.aboutDescription)).getText().toString());
        assertFalse(root.findViewById(R.id.aboutEmailButton).isShown());
    }

    @Test
    public void aboutShowsTheConfiguredText() {
        Configuration conf = api.loadConfiguration();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ListView drawer = root.findViewById(R.id.navigation);
        // About is expected to be the drawer's last entry.
        int about = drawer.getCount() - 1;
        assertEquals("About", drawer.getItemAtPosition(about));
        drawer.performItemClick(drawer, about, about);
        ShadowLooper.idleMainLooper();

        assertEquals("About", root.getTitle().toString());
        assertEquals(conf.getAbout().getText(), ((TextView) root.findViewById(R.id.aboutDescription)).getText().toString());
        assertTrue(root.findViewById(R.id.aboutEmailButton).isShown());
    }

    @Test
    public void nearbyWithoutDealsLoadsTheModulePickedInItsDropDown() {
        Configuration conf = api.loadConfiguration();
        conf.getTabs().removeIf(tab -> "deals".equals(tab.getLink()));
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).store(conf);
        NearbyActivityTest.setLocation(-42.8829, 147.3336);
        RootActivity root = openSection("Nearby");
        // Lets the map's one-second delayed search start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup dropBox = root.findViewById(R.id.moduleSelection);
        // The label is the first child inside the drop-box's first child; the drop-down entries
        // sit in its second child.
        TextView label = (TextView) ((ViewGroup) dropBox.getChildAt(0)).getChildAt(0);
        idleUntil(() -> label.getText().toString().contains("found"));

        // the drop-down shows Listings, Events, Classifieds: Events is the second entry
        ((ViewGroup) dropBox.getChildAt(1)).getChildAt(1).performClick();
        idleUntil(() -> label.getText().toString().contains("found"));

        // at zoom 15 around the Waterfront Whisky Bar, four events lie inside the visible area
        assertEquals("4 Events found in this area", label.getText().toString());
        MapFragment map = (MapFragment) ((NearbyFragment) root.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getChildFragmentManager().findFragmentByTag("map");
        // Four markers, matching the four in the label.
        assertEquals(4, map.getItems().size());
        for (Module item : map.getItems()) {
            assertTrue(item instanceof Event);
        }
    }

    @Test
    public void nearbySearchOfASiteWithoutMapModulesShowsNoModulePicker() {
        Configuration conf = api.loadConfiguration();
        // Removes all four map modules' tabs, which leaves nothing for the picker to offer.
        conf.getTabs().removeIf(tab -> Arrays.asList("listings", "deals", "events", "classifieds").contains(tab.getLink()));
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).store(conf);
        RootActivity root = openSection("Nearby");
        shadowOf(root).clickMenuItem(R.id.action_search);
        ShadowLooper.idleMainLooper();

        View search = root.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // The picker is looked up inside the container fragment's view, the search shown after the
        // menu click.
        assertFalse(search.findViewById(R.id.moduleSelection).isShown());
    }

    @Test
    public void leavingNearbyAtOnceDropsItsPendingMapSearch() {
        api.loadConfiguration();
        RootActivity root = openSection("Nearby");
        // Switches to Listings at once, before the map's one-second delay has passed.
        openSection(root, "Listings");

        // the map's region message was due a second after the map opened
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The title is still Listings after two seconds, so the delayed search did not act on the
        // screen that replaced Nearby.
        assertEquals("Listings", root.getTitle().toString());
    }

    private RootActivity openSection(String label) {
        return openSection(Robolectric.buildActivity(RootActivity.class).setup().get(), label);
    }

    /**
     * Static so that it can act on a root built elsewhere; it clicks every entry whose text equals
     * the label.
     */
    private static RootActivity openSection(RootActivity root, String label) {
        ListView drawer = root.findViewById(R.id.navigation);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (label.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(drawer, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        return root;
    }
}
