// Listings jobs J6 to J12 against the API stand-in: home, categories, results, detail, reviews, check-ins.
package com.garbetra.ui.activity.listing;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.model.CheckIn;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Review;
import com.garbetra.ui.Screens;
import com.garbetra.ui.activity.AddReviewActivity;
import com.garbetra.ui.activity.CheckInActivity;
import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.ui.activity.RootActivity;
import com.garbetra.ui.adapter.listing.ListingAdapter;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test opens a listings screen, drives it through clicks, lifecycle steps and results, and
 * checks its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingJobsTest {

    /**
     * A fresh rule per test; setReachable, whileRequestsHeld and idleUntil come from it.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void setUp() {
        // Runs before each test so that every screen reads the configuration before it makes its
        // requests.
        api.loadConfiguration();
    }

    @Test
    public void homeShowsTopCategoriesAndFeaturedListings() {
        // The listings home is the root activity's default screen, so no drawer click is needed.
        List<String> rows = Screens.rows(openHome());

        assertEquals("Find listings near me", rows.get(0));
        // the categories with the most listings first; the sixth row leads to all of them
        assertTrue(rows.get(1).startsWith("Restaurants"));
        // Rows 1 to 5 are the top categories, row 6 leads to all categories, row 7 is the label,
        // and rows 8 onward are the five featured listings, so rows.size() is 13.
        assertEquals(7, rows.indexOf("Featured listings"));
        assertTrue(rows.get(6).startsWith("More categories"));
        List<String> featured = rows.subList(8, rows.size());
        assertEquals(5, featured.size());
        // by level, then title
        assertTrue(featured.get(0).startsWith("Derwent Valley Cellar Door"));
        assertTrue(featured.get(1).startsWith("Salamanca Fish Co"));
    }

    @Test
    public void homeLeftWhileLoadingShowsItsContentOnReturn() {
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        // listings picked again from the drawer, and the screen left before their requests return
        ListView drawer = controller.get().findViewById(R.id.navigation);
        // Drawer position 0 is clicked and its transaction is run right away, so the screen exists
        // before the pause and resume.
        drawer.performItemClick(null, 0, 0);
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.pause().resume();

        ListView list = controller.get().findViewById(R.id.listView);
        // The home must reach the same twelve data rows as when it is opened directly.
        assertEquals(12, waitForItems(list, 12).size());
    }

    @Test
    public void categoriesThatFailToLoadStopTheProgress() {
        // With the API unreachable, the empty view, which serves as the progress display, must
        // stop showing once the request fails.
        api.setReachable(false);
        ListingCategoryActivity categories = Robolectric.buildActivity(ListingCategoryActivity.class).setup().get();
        ListView list = categories.findViewById(R.id.listView);

        idleUntil(() -> !list.getEmptyView().isShown());
    }

    @Test
    public void categoryLeadsToItsResults() {
        ListView home = openHome();
        // Home row 1 is the first top category and opens the category screen.
        home.performItemClick(null, 1, 0);

        Intent intent = shadowOf((Activity) home.getContext()).getNextStartedActivity();
        ListingCategoryActivity categories = Robolectric.buildActivity(ListingCategoryActivity.class, intent).setup().get();
        ListView list = categories.findViewById(R.id.listView);
        List<String> rows = Screens.waitForRows(list, 4);
        // Row 1 of the category screen is Seafood; its results hold one listing, and the action
        // bar subtitle is the category name.
        assertTrue(rows.get(1).startsWith("Seafood"));
        list.performItemClick(null, 1, 0);

        intent = shadowOf(categories).getNextStartedActivity();
        ListingResultActivity results = Robolectric.buildActivity(ListingResultActivity.class, intent).setup().get();
        List<Listing> found = waitForListings(results, 1);
        assertEquals("Salamanca Fish Co", found.get(0).getTitle());
        assertEquals("Seafood", results.getActionBar().getSubtitle().toString());
    }

    @Test
    public void resultsLeftWhileLoadingShowOnReturn() {
        Intent intent = new Intent().putExtra("extra:keyword", "bakehouse").putExtra("extra:location", "");
        // Requests are held while the results screen is created, paused and resumed, and the
        // result must still show once they return.
        ListingResultActivity results = ApiServerRule.whileRequestsHeld(
                () -> Robolectric.buildActivity(ListingResultActivity.class, intent).setup().pause().resume().get());

        assertEquals("Battery Point Bakehouse", waitForListings(results, 1).get(0).getTitle());
    }

    @Test
    public void keywordResultsPageOnAndASortStartsAgainFromTheFirstPage() {
        Intent intent = new Intent().putExtra("extra:keyword", "tas").putExtra("extra:location", "");
        ListingResultActivity results = Robolectric.buildActivity(ListingResultActivity.class, intent).setup().get();
        // The first page holds ten listings; scrolling to the end loads the next page, which
        // brings the total to eleven.
        assertEquals(10, waitForListings(results, 10).size());
        scrollToEnd(results);
        assertEquals(11, waitForListings(results, 11).size());

        ViewGroup sort = results.findViewById(R.id.orderSelection);
        // The first child opens the sort options and the second holds them; every option whose
        // text is "Alphabetically" is clicked.
        sort.getChildAt(0).performClick();
        ViewGroup options = (ViewGroup) sort.getChildAt(1);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (Screens.text(options.getChildAt(i)).equals("Alphabetically")) {
                options.getChildAt(i).performClick();
            }
        }

        // waitForItems needs exactly ten rows, so the list must be cleared back to the first page
        // before it is sorted again.
        List<Listing> sorted = waitForListings(results, 10);
        assertEquals("Battery Point Bakehouse", sorted.get(0).getTitle());
        scrollToEnd(results);
        sorted = waitForListings(results, 11);
        // Once the second page arrives, index 10 is the last listing in alphabetical order.
        assertEquals("Waterfront Whisky Bar", sorted.get(10).getTitle());
    }

    @Test
    public void distanceOrderPutsListingsWithoutLocationLast() throws Exception {
        // a page of listings where every other one has no location
        List<Listing> listings = new ArrayList<Listing>();
        // Even ids get no location and odd ids get one: id 0 reads as {"id":0}, and id 1 also
        // carries latitude -42.88 and longitude 147.33.
        for (int i = 0; i < 32; i++) {
            String location = i % 2 == 0 ? "" : ",\"latitude\":-42.88,\"longitude\":147.33";
            listings.add(new ObjectMapper().readValue("{\"id\":" + i + location + "}", Listing.class));
        }
        ListingAdapter adapter = new ListingAdapter(RuntimeEnvironment.getApplication(), listings);
        adapter.orderByDistance();
        for (int i = 0; i < 32; i++) {
            // Sixteen listings have a location and sixteen do not; after the sort, indexes 0 to 15
            // must have a nonzero latitude and indexes 16 to 31 a latitude of 0.
            assertEquals(i >= 16, adapter.getItem(i).getLatitude() == 0);
        }
    }

    @Test
    public void aSortShowsTheProgressUntilItsResultsArrive() {
        Intent intent = new Intent().putExtra("extra:keyword", "tas").putExtra("extra:location", "");
        ListingResultActivity results = Robolectric.buildActivity(ListingResultActivity.class, intent).setup().get();
        waitForListings(results, 10);

        ViewGroup sort = results.findViewById(R.id.orderSelection);
        sort.getChildAt(0).performClick();
        ((ViewGroup) sort.getChildAt(1)).getChildAt(1).performClick();

        // Checked before any idle time, so the empty view must already be showing while the sorted
        // page has not arrived.
        assertTrue(((ListView) results.findViewById(R.id.listView)).getEmptyView().isShown());
    }

    @Test
    public void detailShowsTheListingInTabs() {
        ListingActivity detail = openListing(1);

        // The detail has three tabs; the first shows the title, the category chip and the map
        // view.
        assertEquals(3, detail.getActionBar().getTabCount());
        assertEquals("Salamanca Fish Co", Screens.text(detail.findViewById(R.id.title)));
        assertEquals("Seafood", Screens.text(((ViewGroup) detail.findViewById(R.id.tags)).getChildAt(0)));
        assertTrue(detail.findViewById(R.id.maps).isShown());

        // a tab shows its page, and a page reached by swiping selects its tab
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // The sync goes both ways: selecting tab 2 moves the pager to page 2, and moving the pager
        // to page 1 selects tab 1.
        detail.getActionBar().getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, detail.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void reviewIsAddedAndListedAfter() {
        ListingActivity detail = openListing(1);
        // Tab 1 holds the reviews, which start at three.
        detail.getActionBar().getTabAt(1).select();
        ListView reviews = (ListView) detail.findViewById(R.id.listView);
        assertEquals(3, waitForItems(reviews, 3).size());

        detail.findViewById(R.id.add_review).performClick();
        // The form is started for a result with the listing review module.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ReviewModule.LISTING, intent.getSerializableExtra("review_module"));
        AddReviewActivity form = Robolectric.buildActivity(AddReviewActivity.class, intent).setup().get();
        fillReviewForm(form, "Best chowder in town");
        form.findViewById(R.id.reviewSubmit).performClick();
        idleUntil(form::isFinishing);
        // After a valid submit the form finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Passing that result back to the detail, with no data intent, makes the list reload to
        // four reviews with the new one first.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        List<Object> listed = waitForItems(reviews, 4);
        assertEquals("Best chowder in town", ((Review) listed.get(0)).getTitle());
    }

    @Test
    public void reviewWithoutTitleIsRefused() {
        Intent intent = new Intent().putExtra("review_module", ReviewModule.LISTING).putExtra("module_id", 1L);
        AddReviewActivity form = Robolectric.buildActivity(AddReviewActivity.class, intent).setup().get();
        fillReviewForm(form, "");
        form.findViewById(R.id.reviewSubmit).performClick();

        // Waits until the latest dialog is no longer the progress dialog; the one then showing
        // must be the alert with the message below.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Please give your review a title and a text.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // A refused review keeps the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void checkInsAreListedAndOneIsAddedAfterLogin() {
        ListingActivity detail = openListing(1);
        // The check-in button opens the check-in screen for this listing, which starts with two
        // check-ins.
        detail.findViewById(R.id.checkinButton).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CheckInActivity checkIns = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        ListView list = checkIns.findViewById(R.id.listView);
        assertEquals(2, waitForItems(list, 2).size());

        ((EditText) checkIns.findViewById(R.id.checkinQuickTip)).setText("Try the chowder");
        // While logged out, submitting starts the login screen for a result.
        checkIns.findViewById(R.id.checkinSubmit).performClick();
        Intent login = shadowOf(checkIns).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        idleUntil(() -> loginActivity.findViewById(R.id.loginButton) != null);
        ((EditText) loginActivity.findViewById(R.id.emailEditText)).setText("demo@example.com");
        ((EditText) loginActivity.findViewById(R.id.passwordEditText)).setText("demo1234");
        loginActivity.findViewById(R.id.loginButton).performClick();
        idleUntil(loginActivity::isFinishing);

        // The login screen's result code is passed back with no data; the check-in must then go
        // through and show first, signed by the logged-in account.
        shadowOf(checkIns).receiveResult(login, shadowOf(loginActivity).getResultCode(), null);
        List<Object> listed = waitForItems(list, 3);
        CheckIn added = (CheckIn) listed.get(0);
        assertEquals("Try the chowder", added.getQuickTip());
        assertEquals("Alex Morgan", added.getAuthor());
    }

    /**
     * Waits for exactly twelve data rows before handing back the home list.
     */
    private ListView openHome() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ListView list = root.findViewById(R.id.listView);
        waitForItems(list, 12);
        return list;
    }

    /**
     * Opens a listing by id and returns it once its title view exists.
     */
    private ListingActivity openListing(long id) {
        Intent intent = new Intent().putExtra(ListingActivity.EXTRA_LISTING_ID, id);
        ListingActivity detail = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        idleUntil(() -> detail.findViewById(R.id.title) != null);
        return detail;
    }

    /**
     * Fills every field with valid values, so the title is the only value that can differ between
     * tests.
     */
    private static void fillReviewForm(Activity form, String title) {
        ((RatingBar) form.findViewById(R.id.reviewRatingBar)).setRating(5);
        ((EditText) form.findViewById(R.id.reviewAuthor)).setText("Jo Bloggs");
        ((EditText) form.findViewById(R.id.reviewEmail)).setText("jo@example.com");
        ((EditText) form.findViewById(R.id.reviewTitle)).setText(title);
        ((EditText) form.findViewById(R.id.reviewComment)).setText("Rich and smoky, with plenty of fish.");
    }

    /**
     * Scrolls by half the list's height at most 50 times and stops once the last row is visible.
     */
    private static void scrollToEnd(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
    }

    /**
     * Casts each data row to Listing, so it throws ClassCastException if the list holds other
     * items.
     */
    private static List<Listing> waitForListings(Activity activity, int count) {
        List<Listing> listings = new ArrayList<Listing>();
        for (Object item : waitForItems((ListView) activity.findViewById(R.id.listView), count)) {
            listings.add((Listing) item);
        }
        return listings;
    }

    /**
     * The list's data rows, once it holds exactly the given number of them.
     */
    private static List<Object> waitForItems(ListView list, int count) {
        // Unlike the blog helper, the count must match exactly, so one row too many never
        // satisfies the condition either.
        idleUntil(() -> list.getAdapter() != null && items(list).size() == count);
        return items(list);
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<Object>();
        // Starts after the header views and stops before the footers, so only data rows are
        // collected.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }
}
