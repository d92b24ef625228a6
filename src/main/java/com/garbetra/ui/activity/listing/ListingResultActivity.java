/*
 * Lists listing search results and opens the chosen listing. Results come either from a category
 * or from a keyword and location. The category extra takes precedence; without it, the keyword and
 * location extras are passed through, and each may be null. Each start reports a screen view
 * labelled by category name or keyword, and picking a result starts the listing detail screen with
 * that module's id.
 */
package com.garbetra.ui.activity.listing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.fragment.listing.ListingResultFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

public class ListingResultActivity extends SearchableActivity implements OnModuleSelectionListener {

    public static final String EXTRA_CATEGORY = "extra:category";
    public static final String EXTRA_KEYWORD = "extra:keyword";
    public static final String EXTRA_LOCATION = "extra:location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Fragment fragment;
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        String location = getIntent().getStringExtra(EXTRA_LOCATION);

        if (category != null) {
            fragment = ListingResultFragment.newInstance(category);
        } else {
            fragment = ListingResultFragment.newInstance(keyword, location);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The extras are re-read because onStart runs each time the screen becomes visible, so
        // returning from a listing sends another view.
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);

        Tracker t = App.getGaTracker();
        if (category != null) {
            t.setScreenName("[Android][Listing] Results - Category: " + category.getName());
        } else {
            t.setScreenName("[Android][Listing] Results - Keyword: " + keyword);
        }
        t.send(new HitBuilders.AppViewBuilder().build());
        // Clearing the name keeps this label from being carried into later hits sent through the
        // same tracker.
        t.setScreenName(null);
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        Intent intent = new Intent(this, ListingActivity.class);
        // ListingActivity reads this value with getLongExtra, which finds only a long extra, so
        // the module id must be put as a long; otherwise its 0 default is used.
        intent.putExtra(ListingActivity.EXTRA_LISTING_ID, module.getId());
        startActivity(intent);
    }
}
