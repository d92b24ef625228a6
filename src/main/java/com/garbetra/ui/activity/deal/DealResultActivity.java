/*
 * Lists deals either for a category or for a keyword and location search. It sends an analytics
 * screen view each time the activity starts. Choosing a deal opens the listing it belongs to, not
 * a deal screen. Extras are read in onCreate to build the fragment and read again in onStart to
 * name the screen. Items reach onModuleSelected as plain Module values, which are cast to Deal
 * there.
 */
package com.garbetra.ui.activity.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.garbetra.ui.fragment.deal.DealResultFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

public class DealResultActivity extends SearchableActivity implements OnModuleSelectionListener {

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

        // A category takes precedence; otherwise keyword and location are passed unchecked and may
        // be null. The activity never finishes for lack of input.
        if (category != null)
            fragment = DealResultFragment.newInstance(category);
        else
            fragment = DealResultFragment.newInstance(keyword, location);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();

    }

    @Override
    public void onStart() {
        // Runs on every start, including a return from ListingActivity, so a view hit is sent each
        // time the screen becomes visible.
        super.onStart();
        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
        String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);

        Tracker tracker = App.getGaTracker();

        if (category != null) {
            tracker.setScreenName("[Android][Deal] Results - Category: " + category.getName());
        } else {
            // A missing keyword extra makes concatenation write the word null into the screen
            // name.
            tracker.setScreenName("[Android][Deal] Results - Keyword: " + keyword);
        }

        tracker.send(new HitBuilders.AppViewBuilder().build());
        // The name would otherwise stay set on the tracker and attach to later hits sent through
        // it.
        tracker.setScreenName(null);
    }

    /**
     * OnModuleSelectionListener
     */

    @Override
    public void onModuleSelected(int position, Module deal) {
        Intent intent = new Intent(this, ListingActivity.class);
        // Precondition: each module delivered here must be a Deal with a non-null listing;
        // otherwise the cast throws ClassCastException or getListing().getId() throws
        // NullPointerException.
        intent.putExtra("extra:listing", ((Deal) deal).getListing().getId());
        // The listing's id is sent, not the deal's own id, together with a true "extra:deal" flag,
        // both under literal keys.
        intent.putExtra("extra:deal", true);
        startActivity(intent);
    }
}
