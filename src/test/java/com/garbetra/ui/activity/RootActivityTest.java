package com.garbetra.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.activity.listing.ListingResultActivity;
import com.tasmanianfoodguide.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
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
        ShadowLooper.idleMainLooper();
        ((EditText) root.findViewById(R.id.keyword)).setText("bakehouse");
        root.getWindow().getDecorView().findViewById(R.id.action_done).performClick();

        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals(ListingResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bakehouse", intent.getStringExtra(ListingResultActivity.EXTRA_KEYWORD));

        ListingResultActivity results = Robolectric.buildActivity(ListingResultActivity.class, intent).setup().get();
        ListView list = results.findViewById(R.id.listView);
        idleUntil(() -> list.getCount() > list.getFooterViewsCount());
        assertEquals(1, list.getCount() - list.getFooterViewsCount());
        assertEquals("Battery Point Bakehouse", ((Listing) list.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void aboutShowsTheConfiguredText() {
        Configuration conf = api.loadConfiguration();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ListView drawer = root.findViewById(R.id.navigation);
        int about = drawer.getCount() - 1;
        assertEquals("About", drawer.getItemAtPosition(about));
        drawer.performItemClick(drawer, about, about);
        ShadowLooper.idleMainLooper();

        assertEquals("About", root.getTitle().toString());
        assertEquals(conf.getAbout().getText(), ((TextView) root.findViewById(R.id.aboutDescription)).getText().toString());
        assertTrue(root.findViewById(R.id.aboutEmailButton).isShown());
    }
}
