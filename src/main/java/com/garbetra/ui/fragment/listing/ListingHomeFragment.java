/*
 * Builds the listings home screen from two requests started in onCreate: categories ordered by
 * active items, and up to five featured listings. Both results come to onSuccess, which stores
 * each by type and calls displayData. displayData fills mCategories and mListings, the lists given
 * to ProductHomeAdapter, only once both results are present. A header row above the adapter opens
 * NearbyActivity, and other rows report a listing or category to the host's listeners. onPause
 * cancels both requests, and onResume sends again those whose result is still missing.
 */
package com.garbetra.ui.fragment.listing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingCategoryResult;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.ui.activity.NearbyActivity;
import com.garbetra.ui.adapter.listing.ProductHomeAdapter;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

public class ListingHomeFragment extends Fragment
        implements RequestListener, AdapterView.OnItemClickListener {

    private ListView mListView;

    private View mHeader;

    /**
     * Both listeners come from the host activity and stay null if it does not implement them;
     * clicks of that kind are then ignored.
     */
    private OnModuleSelectionListener mListingListener;

    private GenericCategoryFragment.OnCategorySelectionListener mCategoryListener;

    private EmptyViewHandle mEmptyViewHandle;

    /*
    retrieve categories and listings
     */
    private ClientRequest mCategoryRequest;
    private ClientRequest mListingRequest;

    /**
     * Each stays null until its request succeeds, and displayData waits for both.
     */
    private ListingCategoryResult mCategoryResult;
    private ListingResult mListingResult;
    /**
     * Set when onPause cancels the requests, so onResume sends again those whose result has not
     * arrived.
     */
    private boolean mRequestsCancelled;

    private ProductHomeAdapter mAdapter;

    private final List<Category> mCategories = Lists.newArrayList();

    private final List<Listing> mListings = Lists.newArrayList();

    /**
     * NUM_CATEGORIES + 1 categories are requested. onItemClick handles any category at index
     * NUM_CATEGORIES or higher differently from the first ones.
     */
    private static final int NUM_CATEGORIES = 5;
    private static final int NUM_LISTINGS = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnModuleSelectionListener) {
            mListingListener = (OnModuleSelectionListener) activity;
        }
        if (activity instanceof GenericCategoryFragment.OnCategorySelectionListener) {
            mCategoryListener = (GenericCategoryFragment.OnCategorySelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two lists passed here are the ones displayData refills before notifying the adapter.
        mAdapter = new ProductHomeAdapter(getActivity(), mCategories, mListings);

        // Requests start in onCreate, not onCreateView, so a rebuilt view does not fetch again.
        mCategoryRequest = new ClientRequest.Builder(ListingCategoryResult.class)
                .orderBy("active_items")
                .limit(NUM_CATEGORIES + 1)
                .create();
        mCategoryRequest.setRequestListener(ListingHomeFragment.this);
        mCategoryRequest.asyncGet();

        mListingRequest = new ClientRequest.Builder(ListingResult.class)
                .featured(true)
                .limit(NUM_LISTINGS) //retrieve featured listings only
                .create();
        mListingRequest.setRequestListener(this);
        mListingRequest.asyncGet();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends one screen view hit per start, then clears the screen name so later hits on the
        // shared tracker do not carry it.
        Tracker t = App.getGaTracker();
        t.setScreenName("[Android][Listing] Home");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setScreenName(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generic_list_view, container, false);

        mListView = (ListView) view.findViewById(R.id.listView);

        View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
        ((ImageView) emptyView.findViewById(R.id.image)).setImageResource(R.drawable.ic_business_off);
        mEmptyViewHandle = new EmptyViewHandle(mListView, emptyView);
        mEmptyViewHandle.setProgressView(view.findViewById(R.id.progressBar));

        // If either request is still pending when the view is built, the progress view shows until
        // a callback switches to the empty view.
        if (mCategoryRequest.isRunning() || mListingRequest.isRunning()) {
            mEmptyViewHandle.displayProgressView();
        }

        // Inflated against the list without attaching. It becomes the first row in displayData,
        // which onItemClick maps to the nearby screen.
        mHeader = inflater.inflate(R.layout.featured_header_item_view, mListView, false);
        ((TextView) mHeader.findViewById(android.R.id.text1)).setText(R.string.find_listings_near_me);

        mListView.setDrawSelectorOnTop(true);
        mListView.setOnItemClickListener(this);

        // A view rebuilt after both results arrived shows them again.
        displayData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.listing_home, menu);
    }

    @Override
    public void onPause() {
        mCategoryRequest.cancel();
        mListingRequest.cancel();
        // On the first resume after onCreate this flag is still false, so onResume does not resend
        // requests that are already running.
        mRequestsCancelled = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mRequestsCancelled) {
            mRequestsCancelled = false;
            // Only a request whose result is missing is sent again, so a stored result is kept and
            // not fetched twice.
            if (mCategoryResult == null)
                mCategoryRequest.asyncGet();
            if (mListingResult == null)
                mListingRequest.asyncGet();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_search: {
                SearchFragment fragment = SearchFragment.newInstance(Listing.class);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();

                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    private void displayData() {

        // Returns without changes until the fragment is attached and both results are stored. The
        // call from onCreateView and the first onSuccess therefore do nothing while a result is
        // missing.
        if (getActivity() != null && mCategoryResult != null && mListingResult != null) {

            // categories section; the lists are filled afresh each time a view shows them
            mCategories.clear();
            mListings.clear();
            if (mCategoryResult.getResults() != null) {
                mCategories.addAll(mCategoryResult.getResults());
            }

            // featured listings section
            if (mListingResult.getResults() != null && !mListingResult.getResults().isEmpty()) {

                // The label is inflated with no parent, and only when featured listings exist.
                // With none, no label is set and mListings stays empty.
                TextView header = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_event_header_label_view, null);
                header.setText(R.string.featured_listings);
                mAdapter.setCustomView(header);

                mListings.addAll(mListingResult.getResults());
            }

            // The header is added before setAdapter, as ListView requires on older platform
            // versions. Each view built in onCreateView gets its own header.
            mListView.addHeaderView(mHeader, null, true);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            mEmptyViewHandle.displayEmptyView();
        }
    }

    @Override
    public void onSuccess(BaseResult result) {
        // Both requests report here, so the result type tells which one finished; a null result is
        // ignored.
        if (result != null) {
            if (result instanceof ListingCategoryResult) {
                mCategoryResult = (ListingCategoryResult) result;
            } else if (result instanceof ListingResult) {
                mListingResult = (ListingResult) result;
            }

            displayData();
        }
    }

    @Override
    public void onFail(Throwable error) {
        // A failure of either request hides the progress view, even if the other is still pending.
        Logger.e(error.getMessage(), error);
        mEmptyViewHandle.displayEmptyView();
    }

    @Override
    public void onCancel() {
        mEmptyViewHandle.displayEmptyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows. With the one header, position 0 gives moduleIndex -1 and
        // opens the nearby screen, while position 3 is adapter item 2.
        int headerCount = mListView.getHeaderViewsCount();

        int moduleIndex = position;
        if (headerCount > 0) {
            moduleIndex -= headerCount;
        }

        if (moduleIndex > -1) {
            Object itemSelected = mAdapter.getItem(moduleIndex);
            if (itemSelected instanceof Listing && mListingListener != null) {
                mListingListener.onModuleSelected(moduleIndex, (Listing) itemSelected);
            } else if (itemSelected instanceof Category && mCategoryListener != null) {
                Category category = (Category) itemSelected;

                // indexOf finds the category in the shown list. At index 5 or beyond, 5 + 1 > 5
                // holds, and the category is passed on with id 0 and total subs Integer.MAX_VALUE
                // in place of its own values.
                final int index = mCategories.indexOf(category);
                if (index + 1 > NUM_CATEGORIES) {
                    category.setId(0L);
                    category.setTotalSubs(Integer.MAX_VALUE);
                }

                mCategoryListener.onCategorySelected(moduleIndex, category, Resource.LISTING_CATEGORY);
            }
        } else {
            // The nearby screen receives a title and the Listing class as extras named title and
            // module.
            Intent intent = new Intent(getActivity(), NearbyActivity.class);
            intent.putExtra("title", getString(R.string.listings_nearby));
            intent.putExtra("module", Listing.class);

            startActivity(intent);
        }
    }
}
