// Events jobs J16 to J19 against the API stand-in: home, results, calendar with its dated list, detail.
package com.garbetra.ui.activity.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.garbetra.ui.Screens.rows;
import static com.garbetra.ui.Screens.text;
import static com.garbetra.ui.Screens.waitForRows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.ui.Screens;
import com.garbetra.ui.activity.RootActivity;
import com.garbetra.ui.adapter.SimpleSectionedListAdapter;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each test opens one events screen and reads its rows through the shared Screens helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void setUp() {
        // Runs before each test so that every screen reads the configuration before it makes its
        // requests.
        api.loadConfiguration();
    }

    @Test
    public void homeShowsTopCategoriesAndFeaturedEvents() {
        // The first row is the near-me entry, then the categories, then the "Featured events"
        // label followed by the featured events.
        ListView list = openEventsHome();

        List<String> rows = rows(list);
        assertEquals("Find events near me", rows.get(0));
        assertTrue(rows.get(1).startsWith("Festivals"));
        assertTrue(rows.get(2).startsWith("Tastings"));
        assertTrue(rows.contains("Featured events"));
        // five featured events by start date, under the label
        List<String> featured = rows.subList(rows.indexOf("Featured events") + 1, rows.size());
        assertEquals(5, featured.size());
        assertTrue(featured.get(0).startsWith("Taste of the Harbour"));
        assertTrue(featured.get(2).startsWith("Jazz on the Waterfront"));
    }

    @Test
    public void homeLoadsWhenResumedBeforeItsRequestsReturn() {
        // Picks "Events" from the drawer and runs the fragment transaction right away, so the
        // events screen exists before the activity is paused and resumed.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        ListView drawer = (ListView) controller.get().findViewById(R.id.navigation);
        drawer.performItemClick(null, rows(drawer).indexOf("Events"), 0);
        controller.get().getSupportFragmentManager().executePendingTransactions();

        controller.pause().resume();

        // After the pause and resume the home must still fill in to eight rows, label included.
        List<String> rows = waitForRows((ListView) controller.get().findViewById(R.id.listView), 8);
        assertTrue(rows.contains("Featured events"));
    }

    @Test
    public void categoryFromHomeListsItsEvents() {
        ListView list = openEventsHome();
        // Row 2 is the second category, Tastings, whose results are its two events.
        list.performItemClick(null, 2, 0);

        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(EventResultActivity.class.getName(), intent.getComponent().getClassName());
        EventResultActivity results = Robolectric.buildActivity(EventResultActivity.class, intent).setup().get();

        List<String> rows = waitForRows((ListView) results.findViewById(R.id.listView), 2);
        assertTrue(rows.get(0).startsWith("Whisky Tasting Night"));
        assertTrue(rows.get(1).startsWith("Cider and Cheese Evening"));
    }

    @Test
    public void keywordSearchListsTheMatchingEvent() {
        // An empty location with the keyword "oyster" must match exactly one event.
        Intent intent = new Intent().putExtra("extra:keyword", "oyster").putExtra("extra:location", "");
        EventResultActivity results = Robolectric.buildActivity(EventResultActivity.class, intent).setup().get();

        ListView list = (ListView) results.findViewById(R.id.listView);
        List<String> rows = waitForRows(list, 1);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Oyster Farm Tour"));
    }

    @Test
    public void calendarDayOpensTheDatedListAndTheNextMonthFollows() {
        // Clicks today's cell: only enabled cells whose text equals today's day number count, so a
        // disabled cell with the same number is not picked.
        EventCalendarActivity calendar = Robolectric.buildActivity(EventCalendarActivity.class).setup().get();
        GridView grid = (GridView) calendar.findViewById(R.id.calendarGrid);
        Calendar today = Calendar.getInstance();
        ListAdapter days = grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            if (days.isEnabled(i) && days.getItem(i).equals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)))) {
                grid.performItemClick(null, i, i);
            }
        }

        Intent intent = shadowOf(calendar).getNextStartedActivity();
        Calendar picked = (Calendar) intent.getSerializableExtra("extra:calendar");
        // The picked calendar sent to the dated list must fall on today's day of the year.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));
        EventResultActivity results = Robolectric.buildActivity(EventResultActivity.class, intent).setup().get();

        // the first month holds the two nearest events; the list is short, so the next months load
        // while its end is in sight
        ListView list = (ListView) results.findViewById(android.R.id.list);
        // Each Event row must come after a header whose text is that event's start date in the
        // header format.
        waitForRows(list, 6);
        SimpleSectionedListAdapter adapter = (SimpleSectionedListAdapter) list.getAdapter();
        SimpleDateFormat header = new SimpleDateFormat("EEE, dd MMM yyyy");
        Set<String> dates = new HashSet<String>();
        String previousDate = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Event) {
                String date = header.format(((Event) item).getStartDate());
                dates.add(date);
                assertEquals(date, previousDate);
            } else {
                previousDate = text(adapter.getView(i, null, list));
            }
        }
        // The adapter count minus the number of distinct dates must equal the event count, which
        // means exactly one header per date.
        assertEquals(adapter.getCount() - dates.size(), countEvents(adapter));
        // Headers sit at 0, 2 and 4, so each of the first three events starts on a different date.
        List<String> rows = rows(list);
        assertTrue(rows.get(1).startsWith("Taste of the Harbour"));
        assertTrue(rows.get(3).startsWith("Salamanca Saturday Market"));
        assertTrue(rows.get(5).startsWith("Whisky Tasting Night"));
    }

    @Test
    public void datedListLoadsWhenResumedBeforeItsMonthReturns() {
        Intent intent = new Intent().putExtra("extra:calendar", Calendar.getInstance());
        // Stops short of making the activity visible, then pauses and resumes it before the first
        // month can arrive.
        ActivityController<EventResultActivity> controller = Robolectric.buildActivity(EventResultActivity.class, intent)
                .create().start().resume();

        controller.pause().resume().visible();

        List<String> rows = waitForRows((ListView) controller.get().findViewById(android.R.id.list), 6);
        assertTrue(rows.get(1).startsWith("Taste of the Harbour"));
        assertTrue(rows.get(5).startsWith("Whisky Tasting Night"));
    }

    @Test
    public void recreatedDatedListStartsAgainAtThePickedDay() {
        Intent intent = new Intent().putExtra("extra:calendar", Calendar.getInstance());
        // Loads six rows first so that later months have been added before the activity is
        // recreated.
        ActivityController<EventResultActivity> controller = Robolectric.buildActivity(EventResultActivity.class, intent).setup();
        waitForRows((ListView) controller.get().findViewById(android.R.id.list), 6);

        controller.recreate();

        // After recreation the list starts at the picked day again, with the nearest event in row
        // 1.
        List<String> rows = waitForRows((ListView) controller.get().findViewById(android.R.id.list), 2);
        assertTrue(rows.get(1).startsWith("Taste of the Harbour"));
    }

    @Test
    public void backLeavesTheCalendar() {
        EventCalendarActivity calendar = Robolectric.buildActivity(EventCalendarActivity.class).setup().get();

        // Back must finish the calendar.
        calendar.onBackPressed();

        assertTrue(calendar.isFinishing());
    }

    @Test
    public void detailShowsTheEvent() {
        EventActivity activity = openEvent(405);

        assertEquals("Jazz on the Waterfront", text(activity.findViewById(R.id.title)));
        // Only the time part is checked; the date in front of it is not.
        assertTrue(text(activity.findViewById(R.id.when)).endsWith(", 4pm - 9pm"));
        assertEquals("Parliament Lawns", text(activity.findViewById(R.id.place)));
    }

    @Test
    public void categoryChipOpensTheEventResults() {
        EventActivity activity = openEvent(405);
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.tags);
        // The first chip is the event's category, and clicking it opens that category's results.
        assertEquals("Music", text(tags.getChildAt(0)));

        tags.getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventResultActivity.class.getName(), intent.getComponent().getClassName());
        // The chosen category travels as a parcelable extra with id 505.
        assertEquals(505L, ((Category) intent.getParcelableExtra("extra:category")).getId());
    }

    /**
     * Opens the events section from the drawer and waits for eight rows before handing back the
     * list.
     */
    private ListView openEventsHome() {
        RootActivity root = Screens.openSection("Events");
        ListView list = (ListView) root.findViewById(R.id.listView);
        waitForRows(list, 8);
        return list;
    }

    /**
     * Opens an event by id and returns it once its title view exists.
     */
    private EventActivity openEvent(long id) {
        Intent intent = new Intent().putExtra("eventId", id);
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        ApiServerRule.idleUntil(() -> activity.findViewById(R.id.title) != null);
        return activity;
    }

    /**
     * Counts the rows that hold an Event, so header rows are left out; a list of headers only
     * gives 0.
     */
    private static int countEvents(ListAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            n += adapter.getItem(i) instanceof Event ? 1 : 0;
        }
        return n;
    }
}
