// Deals jobs J13 to J15 against the API stand-in: the home grid, a deal's detail through its
// listing, and redeeming it, logged in or through the login screen.
package com.garbetra.ui.fragment.deal;

import static com.garbetra.ui.Screens.text;
import static com.garbetra.ui.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.LoginResult;
import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.ui.activity.RootActivity;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.garbetra.ui.Screens;
import com.garbetra.util.AccountManager;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Each test opens a deals screen under Robolectric against the rule's server; the redeem tests
 * also store a logged-in account first.
 */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void setUp() {
        // Runs before every test so each screen starts from a loaded configuration.
        api.loadConfiguration();
    }

    @Test
    public void homeGridShowsTheFeaturedDealsAndATapOpensItsListing() {
        RootActivity root = Screens.openSection("Deals");
        ApiServerRule.idleUntil(() -> root.findViewById(R.id.gridView) != null);
        StaggeredGridView grid = (StaggeredGridView) root.findViewById(R.id.gridView);

        // the header, then the four featured deals
        List<String> cells = waitForRows(grid, 5);
        // One header cell plus four deals.
        assertEquals(5, cells.size());
        assertEquals("Deals nearby / Categories", cells.get(0));
        // Scans the cells after the header for the deal's title; if none matches, cell stays 0,
        // the header, and the next assert fails.
        int cell = 0;
        for (int i = 1; i < cells.size(); i++) {
            cell = cells.get(i).startsWith("Two-for-one fish and chips") ? i : cell;
        }
        assertEquals("Two-for-one fish and chips / Salamanca Fish Co / $ / 18.0 / 50% off", cells.get(cell));

        // Clicked with a null view, so the handler must work from the position alone.
        grid.performItemClick(null, cell, 0);

        Intent intent = shadowOf(root).getNextStartedActivity();
        // A deal tap opens its listing rather than a deal screen, with the "extra:deal" flag set
        // so it shows the deal.
        assertEquals(ListingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("extra:listing", 0));
        assertTrue(intent.getBooleanExtra("extra:deal", false));
    }

    @Test
    public void dealTabOfItsListingShowsTheDeal() {
        ListingActivity activity = openDealOfListing(1);

        // The checks run inside the deal tab, so views with the same id elsewhere on the screen
        // are not found.
        View deal = dealScreen(activity);
        assertEquals("Two-for-one fish and chips", text(deal.findViewById(R.id.title)));
        // The remaining count is read from the view id as it stands.
        assertEquals("40 deals left", text(deal.findViewById(R.id.remaing)));
        assertEquals("Weekdays 11am - 3pm. One voucher per table.", text(deal.findViewById(R.id.terms)));
        assertEquals(View.VISIBLE, deal.findViewById(R.id.redeem).getVisibility());
    }

    @Test
    public void redeemWhenLoggedInGivesACodeAndOneFewerRemaining() {
        // The account is stored before the screen opens, so redeeming asks only for confirmation.
        login();
        ListingActivity activity = openDealOfListing(1);
        View deal = dealScreen(activity);

        deal.findViewById(R.id.redeem).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Redeem this deal?", shadowOf(confirm).getMessage().toString());
        // Confirming sends the redeem request.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertRedeemed(activity, deal);
    }

    @Test
    public void redeemWhenNotLoggedInAsksForLoginFirst() {
        ListingActivity activity = openDealOfListing(1);
        View deal = dealScreen(activity);

        deal.findViewById(R.id.redeem).performClick();

        // Without an account, redeem starts LoginActivity for a result instead of asking to
        // confirm.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Nothing is redeemed while the login is pending.
        assertFalse(deal.findViewById(R.id.redeemBox).getVisibility() == View.VISIBLE);

        // the user logs in there, and the login screen returns RESULT_OK
        login();
        // The result is handed back by hand; an account is stored by then, so the redeem goes
        // ahead with no confirm click.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());

        assertRedeemed(activity, deal);
    }

    private static void login() {
        // Logs in through the API instead of the screen and stores the first account the answer
        // holds.
        LoginResult result = ApiServerRule.send(
                new ClientRequest.Builder(LoginResult.class, "demo@example.com", "demo1234").create(), true);
        AccountManager.from(RuntimeEnvironment.getApplication()).login(result.getResults().get(0));
    }

    private static void assertRedeemed(ListingActivity activity, View deal) {
        // The redeem box shows once the server has answered.
        ApiServerRule.idleUntil(() -> deal.findViewById(R.id.redeemBox).getVisibility() == View.VISIBLE);
        assertFalse(text(deal.findViewById(R.id.redeemCode)).isEmpty());
        // The deal tab starts at 40, so one redeem leaves 39.
        assertEquals("39 deals left", text(deal.findViewById(R.id.remaing)));
        // The redeem button is gone after a redeem.
        assertEquals(View.GONE, deal.findViewById(R.id.redeem).getVisibility());
    }

    /** The listing screen as a deal tap opens it: the listing with its deal tab. */
    private static ListingActivity openDealOfListing(long listingId) {
        // The same two extras a deal tap in the grid puts in its intent.
        Intent intent = new Intent().putExtra("extra:listing", listingId).putExtra("extra:deal", true);
        ListingActivity activity = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        // The redeem button appears only once the deal has loaded.
        ApiServerRule.idleUntil(() -> activity.findViewById(R.id.redeem) != null);
        return activity;
    }

    /** The deal tab's view, which holds the redeem button. */
    private static View dealScreen(Activity activity) {
        View v = activity.findViewById(R.id.redeem);
        // Walks up from the redeem button until an ancestor holds a title view; that ancestor is
        // the tab that holds both.
        while (v.findViewById(R.id.title) == null) {
            v = (View) v.getParent();
        }
        return v;
    }
}
