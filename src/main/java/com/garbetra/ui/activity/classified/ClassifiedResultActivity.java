/*
 * Lists classified results either for a category or for a keyword and location search. It sends an
 * analytics screen view each time the activity starts and opens a single classified when an item
 * is chosen. The intent extras are read twice: in onCreate to build the fragment and in onStart to
 * name the screen. A chosen item is handed to ClassifiedActivity by id.
 */
package com.garbetra.ui.activity.classified;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.fragment.classified.ClassifiedResultFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

public class ClassifiedResultActivity extends SearchableActivity implements OnModuleSelectionListener {

    public static final String EXTRA_CATEGORY = "extra:category";
    public static final String EXTRA_KEYWORD = "extra:keyword";
    public static final String EXTRA_LOCATION = "extra:location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        String location = getIntent().getStringExtra(EXTRA_LOCATION);

        Fragment fragment;

        // A category wins; otherwise keyword and location are passed as they are, and either may
        // be null when its extra is absent. Unlike the blog results screen, this one never
        // finishes because input is missing.
        if (category != null) {
            fragment = ClassifiedResultFragment.newInstance(category);
        } else {
            fragment = ClassifiedResultFragment.newInstance(keyword, location);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();

    }

    @Override
    public void onStart() {
        // onStart runs on every return to the foreground, not only at creation, so a view hit is
        // sent each time the screen becomes visible again.
        super.onStart();
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);

        Tracker tracker = App.getGaTracker();

        if (category != null) {
            tracker.setScreenName("[Android][Classified] Results - Category: " + category.getName());
        } else {
            // If there is no keyword extra, string concatenation puts the word null into the
            // screen name.
            tracker.setScreenName("[Android][Classified] Results - Keyword: " + keyword);
        }

        tracker.send(new HitBuilders.AppViewBuilder().build());
        // The screen name persists on the tracker until changed, so clearing it after the send
        // keeps it off later hits sent through the same tracker.
        tracker.setScreenName(null);
    }

    /**
     * OnModuleSelectionListener
     */

    @Override
    public void onModuleSelected(int position, Module classified) {
        Intent intent = new Intent(this, ClassifiedActivity.class);
        // Passes the id through ClassifiedActivity's own constant; an id of 0 would make that
        // activity finish immediately.
        intent.putExtra(ClassifiedActivity.EXTRA_CLASSIFIED_ID, classified.getId());
        startActivity(intent);
    }
}
