// Blog jobs J25 to J28 against the API stand-in: home, categories, archive, results, a post and its comments.
package com.garbetra.ui.activity.blog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.LoginResult;
import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.ui.Screens;
import com.garbetra.ui.activity.RootActivity;
import com.garbetra.util.AccountManager;
import com.garbetra.util.StringUtil;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric, so each test builds real activities, drives them through their lifecycle
 * and reads their views without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogJobsTest {

    /**
     * A fresh rule per test; its API calls and the idleUntil, send and whileRequestsHeld helpers
     * are what every test here relies on.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void setUp() {
        // Runs before each test so that every screen reads the configuration before it starts its
        // own requests.
        api.loadConfiguration();
    }

    @Test
    public void homeShowsTheLatestPostsAndOpensOne() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Opens the blog section the way a user does: every drawer row whose item equals "Blog" is
        // clicked.
        ListView drawer = root.findViewById(R.id.navigation);
        for (int i = 0; i < drawer.getCount(); i++) {
            if ("Blog".equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(drawer, i, i);
            }
        }
        // Lets the main looper run the work queued by the drawer click before the list is looked
        // up.
        ShadowLooper.idleMainLooper();
        ListView list = root.findViewById(R.id.listView);

        // The list must equal these five titles in this order, newest first; since waitForTitles
        // returns every data row, a sixth post would fail this too.
        assertEquals(Arrays.asList("New cafes open in North Hobart", "Festival season is coming",
                "A morning with a Huon Valley apple grower", "Where the scallops come from",
                "Welcome to the food guide"), waitForTitles(list, 5));

        // Clicks the row at position 1, which must start the post screen for id 1001.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001L, intent.getLongExtra("blogId", 0));
        // The view with the system text1 id is expected to lead to the category list.
        root.findViewById(android.R.id.text1).performClick();
        assertEquals(BlogCategoryActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recycledRowShowsTheImageOfTheNextPost() {
        // Clears the image of the post at position 1, builds its row, and hands that row to
        // getView as the recycled view for position 2.
        ListView list = Screens.openSection("Blog").findViewById(R.id.listView);
        waitForTitles(list, 5);
        ListAdapter adapter = list.getAdapter();
        ((BlogPost) adapter.getItem(1)).setImageUrl(null);

        View row = adapter.getView(2, adapter.getView(1, null, list), list);

        // Position 2 still has an image, so its place must be visible again even though the reused
        // row came from a post without one.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imagePlace).getVisibility());
    }

    @Test
    public void categoryListsItsPosts() {
        BlogCategoryActivity categories = Robolectric.buildActivity(BlogCategoryActivity.class).setup().get();
        ListView list = categories.findViewById(R.id.listView);
        // Waits until at least three categories are listed before searching them by name.
        ApiServerRule.idleUntil(() -> list.getCount() >= 3);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row whose category is named "News" is clicked; the intent it starts is then
            // used to build the results screen.
            if ("News".equals(((Category) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, 0);
            }
        }

        Intent intent = shadowOf(categories).getNextStartedActivity();
        BlogResultActivity results = Robolectric.buildActivity(BlogResultActivity.class, intent).setup().get();
        // Only the two posts in that category are expected, newest first.
        assertEquals(Arrays.asList("New cafes open in North Hobart", "Welcome to the food guide"),
                waitForTitles(results.findViewById(R.id.listView), 2));
    }

    @Test
    public void archiveShowsTheMonthsAndAMonthsPosts() {
        ArchiveActivity archive = Robolectric.buildActivity(ArchiveActivity.class).setup().get();
        // The archive has no id for its list, so it is taken as the first child of the content
        // frame.
        ExpandableListView list = (ExpandableListView) ((ViewGroup) archive.findViewById(android.R.id.content)).getChildAt(0);
        ApiServerRule.idleUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Group 0 is the latest year; each child label is a month name followed by its post count
        // in brackets.
        assertEquals("2026", text(adapter.getGroupView(0, true, null, list)));
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            labels.add(text(adapter.getChildView(0, i, false, null, list)));
        }
        assertEquals(Arrays.asList("November (2)", "October (2)", "August (1)"), labels);

        // After group 0 is expanded, flat position 0 is the year, 1 is November and 2 is October,
        // so clicking position 2 opens October and its two posts.
        list.expandGroup(0);
        list.performItemClick(null, 2, 0);
        Intent intent = shadowOf(archive).getNextStartedActivity();
        BlogResultActivity results = Robolectric.buildActivity(BlogResultActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("A morning with a Huon Valley apple grower", "Where the scallops come from"),
                waitForTitles(results.findViewById(R.id.listView), 2));
    }

    /** The month names no longer roll over on the 29th to 31st: the helper no longer reads the day. */
    @Test
    public void monthNamesHoldOnEveryDay() {
        // The helper takes a 1-based month: m = 1 must give names[0], "January", and m = 12 must
        // give "December".
        String[] names = {"January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};
        for (int m = 1; m <= 12; m++) {
            assertEquals(names[m - 1], StringUtil.getMonthName(m));
        }
    }

    @Test
    public void postShowsItsComments() {
        // Post 1001 has two top-level comments; the first one has two replies and the second has
        // none.
        BlogActivity post = openPost(1001);

        assertEquals("New cafes open in North Hobart", ((TextView) post.findViewById(R.id.title)).getText().toString());
        ExpandableListAdapter adapter = comments(post, 2).getExpandableListAdapter();
        assertEquals("Alex Morgan", group(adapter, 0, R.id.title));
        assertEquals("Can't wait to try the noodle bar.", group(adapter, 0, R.id.description));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Is the espresso bar open on Sundays?", group(adapter, 1, R.id.description));
    }

    @Test
    public void postShowsWhenTheScreenComesBackBeforeItLoaded() {
        Intent intent = new Intent().putExtra("blogId", 1001L);
        // Requests are held while the screen is created, paused and resumed, so the post can only
        // arrive after the screen has come back; the title must still show.
        BlogActivity post = ApiServerRule.whileRequestsHeld(
                () -> Robolectric.buildActivity(BlogActivity.class, intent).setup().pause().resume().get());
        ApiServerRule.idleUntil(() -> post.findViewById(R.id.title) != null);
        assertEquals("New cafes open in North Hobart", text(post.findViewById(R.id.title)));
    }

    @Test
    public void commentAndReplyWhenLoggedIn() {
        // Logs in by sending the request directly and storing the result in the account manager,
        // so the post screen starts out logged in.
        LoginResult login = ApiServerRule.send(new ClientRequest.Builder(LoginResult.class, "demo@example.com", "demo1234").create(), true);
        AccountManager.from(RuntimeEnvironment.getApplication()).login(login.getResults().get(0));
        // Post 1004 starts with a single comment.
        BlogActivity post = openPost(1004);
        ExpandableListView list = comments(post, 1);

        // The add-comment button opens the comment dialog, and send fills it in and submits it.
        post.findViewById(R.id.add_comment).performClick();
        send("Best scallop pie in town.");
        // The new comment is expected as the second group, after the one already there.
        ApiServerRule.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Best scallop pie in town.", group(list.getExpandableListAdapter(), 1, R.id.description));

        // Reply on the first comment goes through the same dialog; the reply shows as that
        // comment's first child, under the logged-in account's name.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.reply).performClick();
        send("Agreed!");
        ApiServerRule.idleUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("Alex Morgan", text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.title)));
    }

    @Test
    public void replyWhenLoggedOutAsksLoginFirst() {
        BlogActivity post = openPost(1004);
        ExpandableListView list = comments(post, 1);
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.reply).performClick();

        // Logged out, a reply must first start the login screen, which is started without a result
        // request.
        Intent asked = shadowOf(post).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        ApiServerRule.idleUntil(() -> loginActivity.findViewById(R.id.loginButton) != null);
        ((TextView) loginActivity.findViewById(R.id.emailEditText)).setText("demo@example.com");
        ((TextView) loginActivity.findViewById(R.id.passwordEditText)).setText("demo1234");
        loginActivity.findViewById(R.id.loginButton).performClick();
        ApiServerRule.idleUntil(loginActivity::isFinishing);

        // The login screen's result intent is handed back to the post screen with RESULT_OK; the
        // comment dialog must then come up so the reply can be sent.
        shadowOf(post).receiveResult(asked, Activity.RESULT_OK, shadowOf(loginActivity).getResultIntent());
        send("Same here.");
        ApiServerRule.idleUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        // The reply text shows as the only child of the first comment.
        assertEquals("Same here.", text(list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.description)));
    }

    /**
     * Opens a post by id and returns it once its title view exists.
     */
    private static BlogActivity openPost(long id) {
        Intent intent = new Intent().putExtra("blogId", id);
        BlogActivity activity = Robolectric.buildActivity(BlogActivity.class, intent).setup().get();
        ApiServerRule.idleUntil(() -> activity.findViewById(R.id.title) != null);
        return activity;
    }

    /**
     * Waits for the comment list and then for exactly the given number of top-level comments; a
     * post with more or fewer comments never satisfies the condition.
     */
    private static ExpandableListView comments(Activity post, int groups) {
        ApiServerRule.idleUntil(() -> post.findViewById(R.id.expandableListView) != null);
        ExpandableListView list = post.findViewById(R.id.expandableListView);
        ApiServerRule.idleUntil(() -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == groups);
        return list;
    }

    /** Types the text into the comment dialog that is showing and sends it. */
    private static void send(String comment) {
        // The dialog must be showing and already hold its comment field before it is filled in.
        ApiServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.comment) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.comment)).setText(comment);
        dialog.findViewById(R.id.send).performClick();
    }

    /**
     * Builds the group view with no parent and no recycled view, and returns the text of the child
     * view with the given id.
     */
    private static String group(ExpandableListAdapter adapter, int position, int id) {
        return text(adapter.getGroupView(position, true, null, null).findViewById(id));
    }

    /**
     * Waits for at least the given number of data rows (header and footer views excluded) and
     * returns the titles of all of them, each read from a row view built fresh.
     */
    private static List<String> waitForTitles(ListView list, int count) {
        ApiServerRule.idleUntil(() -> list.getAdapter() != null
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= count);
        List<String> titles = new ArrayList<String>();
        // Starts after the header views and stops before the footers, so the indexes match the
        // data rows only.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.title)));
        }
        return titles;
    }

    private static String text(Object view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
