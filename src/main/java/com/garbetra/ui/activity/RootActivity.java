/*
 * Builds parallel lists of tab, review entry and label from the stored configuration, one element
 * per drawer row, so a row's position indexes all three. Selecting a row creates a new fragment
 * for that tab's link and entry, puts it in the container, sets the title and subtitle and hides
 * the drawer. The chosen position is saved and selected again after recreation. The drawer is a
 * plain ListView that the home button and Back show or hide. Module and category taps are passed
 * to listener implementations built for this activity.
 */
package com.garbetra.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbetra.Navigations;
import com.garbetra.OnCategorySelectionListenerImpl;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.OnModuleSelectionListenerImpl;
import com.garbetra.Searchable;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.fragment.AboutFragment;
import com.garbetra.ui.fragment.FavoriteFragment;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.garbetra.ui.fragment.NearbyFragment;
import com.garbetra.ui.fragment.account.AccountFragment;
import com.garbetra.ui.fragment.article.ArticleHomeFragment;
import com.garbetra.ui.fragment.blog.BlogHomeFragment;
import com.garbetra.ui.fragment.classified.ClassifiedHomeFragment;
import com.garbetra.ui.fragment.deal.DealHomeFragment;
import com.garbetra.ui.fragment.event.EventHomeFragment;
import com.garbetra.ui.fragment.listing.ListingHomeFragment;
import com.garbetra.ui.fragment.review.ReviewMapFragment;
import com.garbetra.ui.fragment.review.ReviewResultFragment;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EDirColorTheme;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one section per configured tab, picked from a drawer that the home button
 * opens and closes. The reviews tab gives three entries: recent, nearby and the map.
 */
public class RootActivity extends SearchableActivity
        implements OnModuleSelectionListener, GenericCategoryFragment.OnCategorySelectionListener {

    private static final String STATE_SECTION = "section";
    /**
     * These string resources also serve as the entry keys that newSectionFragment compares
     * against, and their order sets the order of the three review rows.
     */
    private static final int[] REVIEW_ENTRIES = { R.string.recent_reviews, R.string.nearby_reviews, R.string.reviews_map };

    /**
     * Only addSection adds to the three lists, so they always have equal sizes; entry 0 marks a
     * tab with no sub-entry.
     */
    private final List<Tab> mSectionTabs = new ArrayList<Tab>();
    private final List<Integer> mSectionEntries = new ArrayList<Integer>();
    private final List<String> mSectionLabels = new ArrayList<String>();
    private ListView mDrawer;
    /**
     * Checked in onOptionsItemSelected; it starts true, so the home button opens and closes the
     * drawer.
     */
    private boolean mDrawerIndicatorEnabled = true;
    /**
     * Holds newSectionFragment's result, which is null for a link it does not know; onDone checks
     * it for Searchable.
     */
    private Fragment mCurrent;
    private int mPosition;
    private OnModuleSelectionListener mModuleListener;
    private GenericCategoryFragment.OnCategorySelectionListener mCategoryListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        mModuleListener = new OnModuleSelectionListenerImpl(this);
        mCategoryListener = new OnCategorySelectionListenerImpl(this);

        // Drawer rows follow the tab order of the stored configuration; e.g. tabs listing, reviews
        // and about give five rows: listing, the three review entries, then about.
        Configuration conf = ConfigurationManager.from(this).restore();
        for (Tab tab : conf.getTabs()) {
            if (Navigations.REVIEWS.equals(tab.getLink())) {
                for (int entry : REVIEW_ENTRIES) {
                    addSection(tab, entry, getString(entry));
                }
            } else {
                addSection(tab, 0, tab.getLabel());
            }
        }

        final EDirColorTheme theme = EDirColorTheme.from(getApplicationContext());
        mDrawer = (ListView) findViewById(R.id.navigation);
        // The adapter reads mSectionLabels, which the loop above has already filled.
        mDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.list_nav_item_view, mSectionLabels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Only a newly inflated row gets the theme background; a recycled row already has
                // it.
                if (convertView == null) {
                    view.setBackgroundDrawable(theme.getNavItemBg());
                }
                return view;
            }
        });
        mDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSection(position);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A fresh start selects the first row, and a recreated one selects the saved position;
        // with no tabs configured, selectSection returns early and the container stays empty.
        selectSection(savedInstanceState != null ? savedInstanceState.getInt(STATE_SECTION) : 0);
    }

    private void addSection(Tab tab, int entry, String label) {
        mSectionTabs.add(tab);
        mSectionEntries.add(entry);
        mSectionLabels.add(label);
    }

    /**
     * Returns null for a link it does not know; selectSection then leaves the shown fragment in
     * place but still updates the title and the drawer.
     */
    private Fragment newSectionFragment(String link, int entry) {
        if (Navigations.LISTING.equals(link)) {
            return new ListingHomeFragment();
        } else if (Navigations.DEALS.equals(link)) {
            return new DealHomeFragment();
        } else if (Navigations.EVENTS.equals(link)) {
            return new EventHomeFragment();
        } else if (Navigations.CLASSIFIEDS.equals(link)) {
            return new ClassifiedHomeFragment();
        } else if (Navigations.ARTICLES.equals(link)) {
            return new ArticleHomeFragment();
        } else if (Navigations.BLOG.equals(link)) {
            return new BlogHomeFragment();
        } else if (Navigations.NEARBY.equals(link)) {
            return new NearbyFragment();
        } else if (Navigations.FAVORITES.equals(link)) {
            return new FavoriteFragment();
        } else if (Navigations.ACCOUNT.equals(link)) {
            return new AccountFragment();
        } else if (Navigations.ABOUT_US.equals(link)) {
            return new AboutFragment();
        } else if (Navigations.REVIEWS.equals(link)) {
            if (entry == R.string.recent_reviews) {
                return ReviewResultFragment.newInstanceRecents();
            } else if (entry == R.string.nearby_reviews) {
                return ReviewResultFragment.newInstanceNearby();
            }
            // Any review entry other than recent and nearby, here the map entry, gets the map
            // fragment.
            return new ReviewMapFragment();
        }
        return null;
    }

    private void selectSection(int position) {
        // Skips a position past the current row count, e.g. a saved position 4 when the
        // configuration now gives only 3 rows.
        if (position >= mSectionTabs.size()) {
            return;
        }
        mPosition = position;
        Tab tab = mSectionTabs.get(position);
        int entry = mSectionEntries.get(position);

        mCurrent = newSectionFragment(tab.getLink(), entry);
        if (mCurrent != null) {
            // Each selection builds a new fragment, even for the row already shown, so a section's
            // state is not kept from one selection to the next.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mCurrent).commit();
        }
        // The title is always the tab's label; only review rows get a subtitle, which is their
        // entry's string.
        setTitle(tab.getLabel());
        getSupportActionBar().setSubtitle(entry != 0 ? getString(entry) : null);
        mDrawer.setItemChecked(position, true);
        mDrawer.setVisibility(View.GONE);
    }

    /**
     * While off (the search overlay is shown), the home button does not open the drawer.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        mDrawerIndicatorEnabled = enabled;
        if (!enabled) {
            mDrawer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerIndicatorEnabled && item.getItemId() == android.R.id.home) {
            // Home only toggles the drawer while enabled; returning true keeps the base class from
            // handling the same press.
            mDrawer.setVisibility(mDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is hidden.
        if (mDrawer.getVisibility() == View.VISIBLE) {
            mDrawer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to select the same row after recreation.
        outState.putInt(STATE_SECTION, mPosition);
    }

    /**
     * The nearby section searches in place; every other section opens the module's results.
     */
    @Override
    public void onDone(String keyword, String location, Class<? extends Module> focusedModule) {
        if (mCurrent instanceof Searchable) {
            ((Searchable) mCurrent).search(keyword, location, focusedModule);
        } else {
            // Any section that is not Searchable, or no section at all, falls back to opening a
            // result screen.
            super.onDone(keyword, location, focusedModule);
        }
    }

    @Override
    public void onModuleSelected(int position, Module module) {
        mModuleListener.onModuleSelected(position, module);
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {
        mCategoryListener.onCategorySelected(position, category, resource);
    }
}
