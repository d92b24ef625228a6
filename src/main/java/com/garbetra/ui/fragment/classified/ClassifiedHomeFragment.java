/*
 * Fires two requests in onCreate, one for the most active classified categories and one for
 * featured classifieds, and both call back into onSuccess. onSuccess keeps each result by type,
 * and displayData fills the shared lists only once both results are present. It then refreshes the
 * ClassifiedHomeAdapter that was built over those same lists. A header row opens the nearby
 * screen; any other row, after subtracting the header count, opens a classified or a category
 * through listeners taken from the activity. Both requests are cancelled in onPause.
 */
package com.garbetra.ui.fragment.classified;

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
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.ClassifiedCategoryResult;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.ui.activity.NearbyActivity;
import com.garbetra.ui.adapter.classified.ClassifiedHomeAdapter;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.garbetra.util.EmptyViewHandle;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * Home screen of the classifieds: top categories and featured classifieds; the list is filled once
 * both requests have returned.
 */
public class ClassifiedHomeFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener {
    /**
     * Each listener is set only if the activity implements it, and onItemClick checks each for
     * null before using it.
     */
    private OnModuleSelectionListener mModuleListener;
    private GenericCategoryFragment.OnCategorySelectionListener mCategoryListener;
    /**
     * Built once in onCreate; onCreateView checks whether either is still running to decide
     * whether to show progress.
     */
    private ClientRequest mCategoryRequest;
    private ClientRequest mClassifiedRequest;
    /**
     * Handed to the adapter in onCreate and filled in place by displayData, so these must stay the
     * same list objects for the adapter to see the data.
     */
    private final List<Category> mCategories = Lists.newArrayList();
    private final List<Classified> mClassifieds = Lists.newArrayList();
    private ClassifiedHomeAdapter mAdapter;
    private ListView mListView;
    private EmptyViewHandle mEmptyViewHandle;
    /**
     * Each stays null until its request succeeds, and displayData does nothing until both are set.
     */
    private ClassifiedCategoryResult mCategoryResult;
    private ClassifiedResult mClassifiedResult;
    /**
     * NUM_CATEGORIES counts the regular category rows; the category request asks for one more than
     * this.
     */
    private static final int NUM_CATEGORIES = 5;
    private static final int NUM_CLASSIFIEDS = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnModuleSelectionListener)
            mModuleListener = (OnModuleSelectionListener) activity;

        if (activity instanceof GenericCategoryFragment.OnCategorySelectionListener)
            mCategoryListener = (GenericCategoryFragment.OnCategorySelectionListener) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a screen view for the classified home, then clears the name so later hits on the
        // app-wide tracker don't carry it.
        Tracker t = App.getGaTracker();
        t.setScreenName("[Android][Classified] Home");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setScreenName(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new ClassifiedHomeAdapter(getActivity(), mCategories, mClassifieds);

        // Ordering by active_items with a limit of NUM_CATEGORIES + 1 asks for up to 6 categories,
        // one more than the regular entries.
        mCategoryRequest = new ClientRequest.Builder(ClassifiedCategoryResult.class)
                .orderBy("active_items").limit(NUM_CATEGORIES + 1).create();
        mCategoryRequest.setRequestListener(this);
        mCategoryRequest.asyncGet();

        mClassifiedRequest = new ClientRequest.Builder(ClassifiedResult.class)
                .featured(true).limit(NUM_CLASSIFIEDS).create();
        mClassifiedRequest.setRequestListener(this);
        mClassifiedRequest.asyncGet();
    }

    @Override
    public void onPause() {
        // Cancelled on every pause; nothing here starts them again, because they are created only
        // in onCreate.
        mCategoryRequest.cancel();
        mClassifiedRequest.cancel();

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.generic_list_view, container, false);

        mListView = (ListView) rootView.findViewById(R.id.listView);
        View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
        ((ImageView) emptyView.findViewById(R.id.image)).setImageResource(R.drawable.ic_classifieds_off);

        mEmptyViewHandle = new EmptyViewHandle(mListView, emptyView);
        mEmptyViewHandle.setProgressView(rootView.findViewById(R.id.progressBar));

        // The requests may already be done when the view is recreated, so progress is shown only
        // while at least one is still running.
        if (mCategoryRequest.isRunning() || mClassifiedRequest.isRunning())
            mEmptyViewHandle.displayProgressView();

        View header = inflater.inflate(R.layout.featured_header_item_view, mListView, false);
        ((TextView) header.findViewById(android.R.id.text1)).setText(R.string.find_classifieds_near_me);
        // The header sits at list position 0, which is why onItemClick subtracts the header count
        // before asking the adapter.
        mListView.addHeaderView(header, null, true);

        mListView.setAdapter(mAdapter);
        mListView.setDrawSelectorOnTop(true);
        mListView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.classified_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            SearchFragment fragment = SearchFragment.newInstance(Classified.class);
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayData() {
        // getActivity is checked because a callback can arrive after the fragment is detached. The
        // result checks make the first of the two callbacks return here, and the second one does
        // the filling.
        if (getActivity() == null || mCategoryResult == null || mClassifiedResult == null)
            return;

        if (mCategoryResult.getResults() != null)
            mCategories.addAll(mCategoryResult.getResults());

        // The featured label is set as the adapter's custom view only when featured items exist,
        // so an empty featured result adds no label.
        if (mClassifiedResult.getResults() != null && !mClassifiedResult.getResults().isEmpty()) {
            TextView label = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_event_header_label_view, null);
            label.setText(R.string.featured_classifieds);
            mAdapter.setCustomView(label);
            mClassifieds.addAll(mClassifiedResult.getResults());
        }

        mAdapter.notifyDataSetChanged();
        mEmptyViewHandle.displayEmptyView();
    }

    @Override
    public void onSuccess(BaseResult result) {
        // A null result is ignored. Either type of result is stored, and displayData is then
        // tried, which waits until the other result has arrived.
        if (result != null) {
            if (result instanceof ClassifiedCategoryResult) {
                mCategoryResult = (ClassifiedCategoryResult) result;
            } else if (result instanceof ClassifiedResult) {
                mClassifiedResult = (ClassifiedResult) result;
            }

            displayData();
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        // After a failure, that request's result field stays null, so displayData will not fill
        // the list later on.
        throwable.printStackTrace();
        mEmptyViewHandle.displayEmptyView();
    }

    @Override
    public void onCancel() {
        mEmptyViewHandle.displayEmptyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Example: with one header, a tap on list position 3 becomes adapter position 2, and the
        // header itself becomes -1, which opens the nearby screen.
        position -= mListView.getHeaderViewsCount();

        if (position > -1) {
            Object itemSelected = mAdapter.getItem(position);
            if (itemSelected instanceof Classified && mModuleListener != null) {
                mModuleListener.onModuleSelected(position, (Classified) itemSelected);
            } else if (itemSelected instanceof Category && mCategoryListener != null) {
                Category category = (Category) itemSelected;
                // The row past NUM_CATEGORIES is "more categories": the whole category tree.
                if (mCategories.indexOf(category) + 1 > NUM_CATEGORIES) {
                    // Example: the sixth category has index 5, and 5 + 1 > 5, so it gets id 0 and
                    // the largest subcategory count, while indexes 0 to 4 pass unchanged. The
                    // change is made on the same object held in mCategories.
                    category.setId(0L);
                    category.setTotalSubs(Integer.MAX_VALUE);
                }

                // The position passed here is the adapter position, after the header offset was
                // removed.
                mCategoryListener.onCategorySelected(position, category, Resource.CLASSIFIED_CATEGORY);
            }
        } else {
            // The nearby screen gets a title and the Classified class as its module extra.
            Intent intent = new Intent(getActivity(), NearbyActivity.class);
            intent.putExtra("title", getString(R.string.classifieds_nearby));
            intent.putExtra("module", Classified.class);
            startActivity(intent);
        }
    }
}
