/*
 * Loads reviews from the API client and shows them in a list, fetching one page at a time and
 * appending each page to a list that backs the adapter. The factory methods put the module, module
 * id, nearby flag and add-review flag into the arguments; the getters read them back, and
 * loadReviews turns them into a request. The first request starts in onViewCreated, after
 * onCreateView has built the list, the empty-view handle and the pagination helper, which the
 * request path uses. Later pages come through loadPage from the pagination helper. Each result
 * callback swaps the progress view for the empty view and turns off the helper's loading
 * indicator.
 */
package com.garbetra.ui.fragment.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.OrderBy;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Review;
import com.garbetra.lib.api.client.model.ReviewResult;
import com.garbetra.ui.activity.AddReviewActivity;
import com.garbetra.ui.adapter.ReviewAdapter;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.PaginationHelper;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * A Fragment showing all Reviews found. Reviews is presented in a ListView.
 *
 * @see com.garbetra.lib.api.client.model.ReviewResult
 */
public class ReviewResultFragment extends Fragment implements RequestListener<ReviewResult>,
        AdapterView.OnItemClickListener,
        PaginationHelper.OnPaginationListener {
    public static final String ARG_MODULE = "arg:module";
    public static final String ARG_MODULE_ID = "arg:module:id";
    public static final String ARG_NEARBY = "arg:nearby";
    public static final String ARG_CAN_ADD_REVIEW = "arg:can_add_review";
    /**
     * Request code for AddReviewActivity; onActivityResult matches it before reloading.
     */
    private static final int REQUEST_ADD_REVIEW = 1365;
    /**
     * Handed to the adapter in onCreate; results are appended here and then notifyDataSetChanged
     * is called, so clicks index into this list by position.
     */
    private final List<Review> mReviews = Lists.newArrayList();
    /**
     * Restored once in onCreate and may be null, which onActivityResult checks.
     */
    private Configuration mCfg;
    private ReviewAdapter mAdapter;
    /**
     * Built in loadReviews and reused by loadPage and onActivityResult, so those paths expect
     * loadReviews to have run first.
     */
    private ClientRequest mRequest;
    private EmptyViewHandle mHandler;
    private PaginationHelper mHelper;
    /**
     * Stays null when the host activity does not implement the interface, and item clicks then do
     * nothing.
     */
    private OnModuleSelectionListener mListener;

    public ReviewResultFragment() {
    }

    /**
     * Reviews for one module item, with the add button enabled; a moduleId of 0 means loadReviews
     * adds no id filter.
     */
    public static ReviewResultFragment newInstance(ReviewModule module, long moduleId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE, module);
        args.putLong(ARG_MODULE_ID, moduleId);
        args.putBoolean(ARG_CAN_ADD_REVIEW, true);
        ReviewResultFragment f = new ReviewResultFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * No module id is stored, so getModuleId returns 0 and the request is not filtered by id;
     * adding reviews is off.
     */
    public static ReviewResultFragment newInstanceRecents() {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE, ReviewModule.LISTING);
        args.putBoolean(ARG_CAN_ADD_REVIEW, false);
        ReviewResultFragment f = new ReviewResultFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Nearby lists are sorted by distance twice: in the request and again in the adapter after
     * each page.
     */
    public static ReviewResultFragment newInstanceNearby() {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE, ReviewModule.LISTING);
        args.putBoolean(ARG_NEARBY, true);
        args.putBoolean(ARG_CAN_ADD_REVIEW, false);
        ReviewResultFragment f = new ReviewResultFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnModuleSelectionListener)
            mListener = (OnModuleSelectionListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationManager cfgManager = ConfigurationManager.from(getActivity());
        mCfg = cfgManager.restore();
        // Created before any view exists so that onCreateView can attach it to the list.
        mAdapter = new ReviewAdapter(getActivity(), mReviews);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_review_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // Inflated against the container but not attached; EmptyViewHandle decides when it is
        // shown.
        View emptyView = inflater.inflate(R.layout.custom_empty_view, container, false);
        ImageView img = (ImageView) emptyView.findViewById(R.id.image);
        img.setImageResource(R.drawable.ic_star_off);
        TextView txt = (TextView) emptyView.findViewById(R.id.text);
        txt.setText(getString(R.string.no_reviews));
        mHandler = new EmptyViewHandle(listView, emptyView);
        // The helper calls back into loadPage on this fragment when another page is needed.
        mHelper = new PaginationHelper(listView, this);
        listView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_REVIEW && resultCode == Activity.RESULT_OK) {
            // The list is cleared and page 1 is requested again only when a configuration was
            // restored and isReviewApprove() is false. Clearing first matters because onSuccess
            // appends rather than replaces.
            if (mCfg != null && !mCfg.isReviewApprove()) {
                mReviews.clear();
                mAdapter.notifyDataSetChanged();
                mRequest.asyncGet(1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(view);
        if (canAddReview()) {
            // AQuery finds onAddReview by name through reflection, so that method must stay
            // public, keep that name and take a View. The button is made visible only when adding
            // is allowed.
            aq.id(R.id.add_review).clicked(this, "onAddReview").visible();
        }
        loadReviews();
    }

    public boolean canAddReview() {
        // Returns false when there are no arguments or the flag was never stored.
        return getArguments() != null && getArguments().getBoolean(ARG_CAN_ADD_REVIEW, false);
    }

    public boolean isNearby() {
        return getArguments() != null && getArguments().getBoolean(ARG_NEARBY, false);
    }

    public ReviewModule getReviewModule() {
        // Returns null when there are no arguments.
        return getArguments() != null ? (ReviewModule) getArguments().getSerializable(ARG_MODULE) : null;
    }

    public long getModuleId() {
        // Returns 0 when the id is absent, which loadReviews reads as "no id filter".
        return getArguments() != null ? getArguments().getLong(ARG_MODULE_ID) : 0;
    }

    public void onAddReview(View view) {
        Intent i = new Intent(getActivity(), AddReviewActivity.class);
        i.putExtra("review_module", getReviewModule());
        i.putExtra("module_id", getModuleId());
        // The result comes back to onActivityResult under REQUEST_ADD_REVIEW.
        startActivityForResult(i, REQUEST_ADD_REVIEW);
    }

    private void loadReviews() {
        ClientRequest.Builder builder = new ClientRequest.Builder(ReviewResult.class)
                .module(getReviewModule());
        if (getModuleId() != 0) {
            builder.id(getModuleId());
        }
        if (isNearby()) {
            builder.orderBy(OrderBy.Distance);
        }
        mRequest = builder.create();
        mRequest.setRequestListener(this);
        // First fetch uses the no-argument call; later pages go through asyncGet(page).
        mRequest.asyncGet();
        mHelper.setLoadingVisibility(true);
        mHandler.displayProgressView();
    }

    @Override
    public void onSuccess(ReviewResult result) {
        // Leaves the progress view on every outcome, whether the result succeeded or not.
        mHandler.displayEmptyView();
        if (result.isSuccess()) {
            // Gives the helper the totals it needs to decide whether more pages exist.
            mHelper.setResultNumbers(result.getTotalResults(), result.getResultsPerPage());
            List<Review> reviews = result.getResults();
            if (reviews != null) {
                // Pages accumulate in order; an unsuccessful result or a null list adds nothing.
                mReviews.addAll(reviews);
                if (isNearby()) {
                    // Sorts the whole accumulated list again, not just the new page.
                    mAdapter.orderByDistance();
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        mHelper.setLoadingVisibility(false);
    }

    @Override
    public void onFail(Throwable throwable) {
        mHandler.displayEmptyView();
        mHelper.setLoadingVisibility(false);
    }

    @Override
    public void onCancel() {
        mHandler.displayEmptyView();
        mHelper.setLoadingVisibility(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mListener != null) {
            // The position indexes mReviews directly; reviews without a listing are ignored.
            Review review = mReviews.get(position);
            Listing listing = review.getListing();
            if (listing != null) {
                mListener.onModuleSelected(position, listing);
            }
        }
    }

    @Override
    public void loadPage(int page) {
        // The page number comes from the pagination helper; its results append to the list in
        // onSuccess.
        mRequest.asyncGet(page);
    }
}
