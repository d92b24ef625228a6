/*
 * This list fragment shows nearby modules passed in as arguments, then loads further pages through
 * a ClientRequest as the user scrolls to the end. onCreate picks an adapter from the class of the
 * first module. The host supplies the request, the map fragment and the first result through
 * setters. onScroll asks for the next page when the last row shows, more pages remain and no
 * request is running. onSuccess keeps only items inside the map fragment's polygon, and failure,
 * cancel or an unsuccessful result counts the page back off.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.classified.ClassifiedAdapter;
import com.garbetra.ui.adapter.deal.DealAdapter;
import com.garbetra.ui.adapter.event.EventAdapter;
import com.garbetra.ui.adapter.listing.ListingAdapter;
import com.garbetra.ui.fragment.map.MapFragment;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NearByListFragment extends ListFragment implements RequestListener, AbsListView.OnScrollListener {

    private static final String ARG_MODULES = "modules";

    private OnModuleSelectionListener mListener;
    private ModuleAdapter mAdapter;
    private MapFragment mMapFragment;
    private BaseResult mResult;
    private ClientRequest mRequest;
    /**
     * Guards onScroll so only one page request is in flight at a time.
     */
    private boolean mRequestInProgress = false;
    private ViewGroup mLoadingView;
    private ProgressBar mProgress;
    /**
     * Page 1 is the one delivered through the arguments.
     */
    private int mCurrentPage = 1;

    public static NearByListFragment newInstance(ArrayList<Module> modules) {
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList(ARG_MODULES, modules);

        NearByListFragment fragment = new NearByListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnModuleSelectionListener) {
            mListener = (OnModuleSelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer is inflated without a parent and added to the list in onViewCreated.
        mLoadingView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_footer_view, null);

        mProgress = (ProgressBar) mLoadingView.findViewById(R.id.progressBar);

        setProgressVisible(false);

        ArrayList<Module> modules;

        if (getArguments() != null) {
            modules = getArguments().getParcelableArrayList(ARG_MODULES);
        } else {
            modules = new ArrayList<Module>();
        }

        // The adapter type follows only the first item, so the list is taken to hold modules of
        // one class.
        if (modules != null && !modules.isEmpty()) {

            Module item = modules.get(0);

            if (item instanceof Listing) {

                List<Listing> listings = convert(modules);

                mAdapter = new ListingAdapter(getActivity(), listings);

            } else if (item instanceof Deal) {
                List<Deal> deals = convert(modules);

                mAdapter = new DealAdapter(getActivity(), deals);
            } else if (item instanceof Event) {

                List<Event> events = convert(modules);
                mAdapter = new EventAdapter(getActivity(), events);

            } else if (item instanceof Classified) {

                List<Classified> classifieds = convert(modules);

                mAdapter = new ClassifiedAdapter(getActivity(), classifieds);

            }

        } else {
            // Missing or empty arguments start with an empty listing adapter.
            mAdapter = new ListingAdapter(getActivity());
        }

        setListAdapter(mAdapter);

    }

    private void setProgressVisible(boolean progressVisible) {
        mProgress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    private void setRequestInProgress(boolean progress) {
        this.mRequestInProgress = progress;
        setProgressVisible(mRequestInProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parent = getParentFragment();

        // While the list is shown, the parent NearbyFragment's toggle is labelled to switch to the
        // map.
        if (parent instanceof NearbyFragment) {
            ((NearbyFragment) parent).setModeListLabel(R.string.view_as_map);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-selectable footer, so tapping the progress row never reaches onListItemClick.
        getListView().addFooterView(mLoadingView, null, false);
        getListView().setOnScrollListener(this);
    }

    public void loadNextPage() {
        // The page is pre-incremented: the first call asks for page 2, because page 1 came in
        // through the arguments. A page that does not arrive is counted back off.
        mRequest.asyncGet(++mCurrentPage);
        // Marks the request as running so onScroll does not ask for another page before this one
        // ends.
        setRequestInProgress(true);
    }

    @Override
    public void onSuccess(BaseResult result) {
        setRequestInProgress(false);

        // A result not marked as success is treated like a failed page.
        if (result.isSuccess()) {
            // Storing the latest result updates the total page count that onScroll compares
            // against.
            this.setResult(result);
            List results = result.getResults();
            if (results != null) {
                for (Object m : results) {
                    // Items outside the polygon, or every item when no map fragment is set, are
                    // dropped, so a page can add fewer rows or none.
                    if (mMapFragment != null && mMapFragment.isItemInPolygon((MapItem) m)) {
                        mAdapter.add((Module) m);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mCurrentPage--;
        }

    }

    @Override
    public void onFail(Throwable throwable) {
        setRequestInProgress(false);
        // Undoing the increment makes the next trigger retry the same page: at page 2,
        // loadNextPage asks for 3, a failure returns to 2, and the next scroll asks for 3 again.
        mCurrentPage--;
    }

    @Override
    public void onCancel() {
        setRequestInProgress(false);
        mCurrentPage--;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (null != mListener) {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            mListener.onModuleSelected(position, mAdapter.getItem(position));
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Example: first visible 14 plus 6 visible equals a total of 20, so the end is reached and a
     * page loads if mCurrentPage is below the total page count.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing loads until setResult or a successful page has stored a result.
        if (mResult != null) {
            boolean hasMorePages = mCurrentPage < mResult.getTotalPages();

            boolean loadMore = hasMorePages && firstVisibleItem + visibleItemCount == totalItemCount;

            if (loadMore && !mRequestInProgress) {
                loadNextPage();
            }
        }
    }

    public void setResult(BaseResult result) {

        this.mResult = result;
    }

    public void setMapFragment(MapFragment mapFragment) {
        this.mMapFragment = mapFragment;
    }

    /**
     * A null request is ignored and the previous one kept; loadNextPage needs one set first.
     */
    public void setClientRequest(ClientRequest request) {
        if (request != null) {
            this.mRequest = request;
            this.mRequest.setRequestListener(this);
        }

    }


    /**
     * Collections2.transform returns a lazy view, so copying it into an ArrayList casts each
     * element once and gives a plain list to hand to an adapter.
     */
    private <T> List<T> convert(List<Module> items) {

        Collection<T> collection = Collections2.transform(items, new Function<Module, T>() {
            @Override
            public T apply(Module input) {
                return (T) input;
            }
        });

        return new ArrayList<T>(collection);
    }

}
