// Classifieds jobs J20 and J21 against the API stand-in: the section's home, its categories and
// results, and a classified's detail with its contact form.
package com.garbetra.ui.fragment.classified;

import static com.garbetra.ui.Screens.text;
import static com.garbetra.ui.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garbetra.ApiServerRule;
import com.garbetra.ui.Screens;
import com.garbetra.ui.activity.ContactMailActivity;
import com.garbetra.ui.activity.RootActivity;
import com.garbetra.ui.activity.classified.ClassifiedActivity;
import com.garbetra.ui.activity.classified.ClassifiedCategoryActivity;
import com.garbetra.ui.activity.classified.ClassifiedResultActivity;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each test opens a classifieds screen under Robolectric and checks the rows or fields it fills
 * from the rule's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedJobsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void setUp() {
        // Runs before every test so each screen starts from a loaded configuration.
        api.loadConfiguration();
    }

    @Test
    public void homeShowsTopCategoriesAndFeaturedClassifieds() {
        RootActivity root = Screens.openSection("Classifieds");
        ListView list = homeList(root);

        // Expected layout is eight rows: the nearby search, three top categories with their
        // counts, the featured label, then the featured classifieds.
        List<String> rows = waitForRows(list, 8);
        assertEquals("Find classifieds near me", rows.get(0));
        assertEquals("Equipment (2)", rows.get(1));
        assertEquals("Jobs (2)", rows.get(2));
        assertEquals("Produce (1)", rows.get(3));
        assertEquals("Featured classifieds", rows.get(4));
        int row = rows.indexOf("Commercial espresso machine / $ / 2400.00 / North Hobart TAS 7000");
        // A featured classified must come after the label.
        assertTrue(row > 4);
        assertEquals(8, rows.size());
        // the label row, when the list recycles it, is not taken for a classified row
        View label = list.getAdapter().getView(4, null, list);
        // The label view is passed as convertView for a classified position; the adapter must
        // still build a classified row, so its text matches the fresh row.
        assertEquals(rows.get(row), text(list.getAdapter().getView(row, label, list)));

        list.performItemClick(null, row, 0);

        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(ClassifiedActivity.class.getName(), intent.getComponent().getClassName());
        // The classified's id travels in the "extra:classified" long extra.
        assertEquals(601L, intent.getLongExtra("extra:classified", 0));
    }

    @Test
    public void categoryWithSubcategoriesLeadsToTheResultsOfOne() {
        RootActivity root = Screens.openSection("Classifieds");
        ListView list = homeList(root);
        // Jobs has subcategories, so its tap opens the category screen instead of results.
        list.performItemClick(null, waitForRows(list, 8).indexOf("Jobs (2)"), 0);

        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(ClassifiedCategoryActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so it carries the category the click put in it.
        ClassifiedCategoryActivity categories = Robolectric.buildActivity(ClassifiedCategoryActivity.class, intent).setup().get();
        ApiServerRule.idleUntil(() -> categories.findViewById(R.id.listView) != null);
        ListView subs = (ListView) categories.findViewById(R.id.listView);
        // The subcategories load after the screen appears, so the test waits for two rows.
        List<String> rows = waitForRows(subs, 2);
        assertTrue(rows.toString(), rows.contains("Kitchen (1)"));
        subs.performItemClick(null, rows.indexOf("Kitchen (1)"), 0);

        intent = shadowOf(categories).getNextStartedActivity();
        assertEquals(ClassifiedResultActivity.class.getName(), intent.getComponent().getClassName());
        ClassifiedResultActivity results = Robolectric.buildActivity(ClassifiedResultActivity.class, intent).setup().get();
        rows = waitForRows((ListView) results.findViewById(R.id.listView), 1);
        assertEquals("[Chef wanted, Salamanca / $ / 32.50 / Salamanca Place, Hobart TAS 7000]", rows.toString());
        // The results screen names the chosen subcategory in its action bar subtitle.
        assertEquals("Kitchen", results.getActionBar().getSubtitle());
    }

    @Test
    public void detailShowsTheClassifiedAndOpensItsContactForm() {
        Intent intent = new Intent().putExtra("extra:classified", 602L);
        // The detail screen is opened directly with the classified's id in the intent.
        ClassifiedActivity activity = Robolectric.buildActivity(ClassifiedActivity.class, intent).setup().get();
        ApiServerRule.idleUntil(() -> activity.findViewById(R.id.title) != null);

        assertEquals("Chef wanted, Salamanca", text(activity.findViewById(R.id.title)));
        assertEquals("32.50", text(activity.findViewById(R.id.price)));
        assertEquals("Salamanca Place, Hobart TAS 7000", text(activity.findViewById(R.id.address)));
        assertEquals("Full-time chef for a busy seafood kitchen; hourly rate.", text(activity.findViewById(R.id.description)));
        // The contact label and the contact's name read together from one view group.
        assertEquals("Contact / Salamanca Fish Co", text(activity.findViewById(R.id.contactNamePlace)));
        assertEquals("Kitchen", text(activity.findViewById(R.id.tags)));

        activity.findViewById(R.id.emailButton).performClick();

        // The email button opens the contact form with the classified's id and title as extras.
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactMailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(602L, intent.getLongExtra("extra:id", 0));
        assertEquals("Chef wanted, Salamanca", intent.getStringExtra("extra:title"));
    }

    /**
     * Waits for the section's list, which the fragment adds only after the section opens.
     */
    private static ListView homeList(RootActivity root) {
        ApiServerRule.idleUntil(() -> root.findViewById(R.id.listView) != null);
        return (ListView) root.findViewById(R.id.listView);
    }
}
