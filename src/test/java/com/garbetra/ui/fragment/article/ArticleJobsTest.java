// Articles jobs J22 to J24 against the API stand-in: the home's featured articles, a keyword's
// results and an article's detail.
package com.garbetra.ui.fragment.article;

import static com.garbetra.ui.Screens.text;
import static com.garbetra.ui.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.ui.Screens;
import com.garbetra.ui.activity.RootActivity;
import com.garbetra.ui.activity.article.ArticleActivity;
import com.garbetra.ui.activity.article.ArticleResultActivity;
import com.tasmanianfoodguide.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Each test builds its screen under Robolectric against the rule's server and reads the rows or
 * views it fills.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void setUp() {
        // Runs before every test so each screen starts from a loaded configuration.
        api.loadConfiguration();
    }

    @Test
    public void homeListsTheFeaturedArticlesAndATapOpensOne() {
        RootActivity root = Screens.openSection("Articles");
        // The list belongs to the section's fragment and appears only after the section opens.
        ApiServerRule.idleUntil(() -> root.findViewById(android.R.id.list) != null);
        ListView list = (ListView) root.findViewById(android.R.id.list);

        // Each expected row string is the row's visible texts in order, joined by " / ".
        List<String> rows = waitForRows(list, 4);
        assertEquals(4, rows.size());
        // The row is found by its text, so the test does not depend on the order of the featured
        // articles.
        int row = rows.indexOf("A weekend of eating in Hobart / by / Jo Harper / on October 02, 2026"
                + " / Two days, eight meals, one small city.");
        assertTrue(rows.toString(), row >= 0);

        // Clicked with a null view, so the click handler must work from the position alone.
        list.performItemClick(null, row, 0);

        // The article's id travels to ArticleActivity in the "articleId" long extra.
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(801L, intent.getLongExtra("articleId", 0));
    }

    @Test
    public void recycledRowShowsTheImageOfTheNextArticle() {
        RootActivity root = Screens.openSection("Articles");
        ApiServerRule.idleUntil(() -> root.findViewById(android.R.id.list) != null);
        ListView list = (ListView) root.findViewById(android.R.id.list);
        waitForRows(list, 4);
        ListAdapter adapter = list.getAdapter();
        ((Article) adapter.getItem(0)).setImageUrl(null);

        // Row 0 is passed as convertView for position 1, as a ListView does when it recycles a row
        // that scrolled off.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);

        assertEquals(View.VISIBLE, row.findViewById(R.id.imagePlace).getVisibility());
    }

    @Test
    public void keywordResultsListTheMatchingArticle() {
        // The search term reaches the results screen through the "extra:keyword" extra.
        Intent intent = new Intent().putExtra("extra:keyword", "oyster");
        ArticleResultActivity results = Robolectric.buildActivity(ArticleResultActivity.class, intent).setup().get();

        List<String> rows = waitForRows((ListView) results.findViewById(R.id.listView), 1);
        // The list's toString shows exactly one matching row.
        assertEquals("[Meet the oyster farmers of Pittwater / by / Ravi Menon / on September 14, 2026]", rows.toString());
    }

    @Test
    public void detailShowsTheArticle() {
        Intent intent = new Intent().putExtra("articleId", 803L);
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // The publisher name is filled only once the article has loaded.
        ApiServerRule.idleUntil(() -> activity.findViewById(R.id.publisherName) != null);

        assertEquals("Scallop pie, the Tasmanian way", text(activity.findViewById(R.id.title)));
        assertEquals("Jo Harper", text(activity.findViewById(R.id.publisherName)));
        assertEquals("Recipes", text(activity.findViewById(R.id.tags)));
    }

    @Test
    public void detailShowsWhenTheScreenComesBackBeforeItLoaded() {
        Intent intent = new Intent().putExtra("articleId", 803L);
        // whileRequestsHeld keeps the server's answers back while the activity is created, paused
        // and resumed, so the load ends after the resume and the screen must still fill in.
        ArticleActivity activity = ApiServerRule.whileRequestsHeld(
                () -> Robolectric.buildActivity(ArticleActivity.class, intent).setup().pause().resume().get());
        ApiServerRule.idleUntil(() -> activity.findViewById(R.id.publisherName) != null);
        assertEquals("Scallop pie, the Tasmanian way", text(activity.findViewById(R.id.title)));
    }
}
