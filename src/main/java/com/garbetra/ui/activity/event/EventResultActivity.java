/*
 * Shows event search results and opens an event when one is picked. The intent extras are checked
 * in a fixed order to choose the results fragment: a date first, then a category, then keyword and
 * location. On each start it reports a screen view to the analytics tracker, labelled by category
 * name or keyword. Picking a result starts the single-event screen with that module's id.
 */
package com.garbetra.ui.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.fragment.event.EventResultFragment;
import com.garbetra.ui.fragment.event.EventSectionedResultFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

import java.util.Calendar;

public class EventResultActivity extends SearchableActivity implements OnModuleSelectionListener {

    public static final String EXTRA_CATEGORY = "extra:category";
    public static final String EXTRA_CALENDAR = "extra:calendar";
    public static final String EXTRA_KEYWORD = "extra:keyword";
    public static final String EXTRA_LOCATION = "extra:location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress feature is requested after super.onCreate but before setContentView, since
        // it must be in place before content is added.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Calendar calendar = (Calendar) getIntent().getSerializableExtra(EXTRA_CALENDAR);
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        String location = getIntent().getStringExtra(EXTRA_LOCATION);

        Fragment fragment;

        // If both a date and a category are present, the date wins and the category is not passed
        // on. In the last branch, keyword and location may each be null.
        if (calendar != null) {
            fragment = EventSectionedResultFragment.newInstance(calendar);
        } else if (category != null) {
            fragment = EventResultFragment.newInstance(category);
        } else {
            fragment = EventResultFragment.newInstance(keyword, location);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The extras are read again here because onStart runs every time the screen becomes
        // visible, so returning from an event sends another view.
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);

        Tracker t = App.getGaTracker();
        if (category != null) {
            t.setScreenName("[Android][Event] Results - Category: " + category.getName());
        } else {
            t.setScreenName("[Android][Event] Results - Keyword: " + keyword);
        }
        t.send(new HitBuilders.AppViewBuilder().build());
        // A screen name set on a tracker carries over to later hits, so it is cleared once this
        // view has been sent.
        t.setScreenName(null);
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        Intent intent = new Intent(this, EventActivity.class);
        // EventActivity reads this value with getLongExtra, which finds only a long extra, so the
        // module id must be put as a long.
        intent.putExtra(EventActivity.EXTRA_EVENT_ID, module.getId());
        startActivity(intent);
    }
}
