/*
 * Drives endless scrolling for a ListView. The helper makes itself the list's scroll listener and
 * adds an empty footer container. When the last row becomes visible and fewer rows are loaded than
 * the total, it asks the OnPaginationListener for the next page. Page numbers come from the
 * adapter's row count, minus headers and footers, divided by the page size set through
 * setResultNumbers. The caller shows or hides the progress row with setLoadingVisibility, and
 * mLastPageRequested stops the same page being requested twice.
 */
package com.garbetra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tasmanianfoodguide.R;

public class PaginationHelper implements AbsListView.OnScrollListener {

    /**
     * Until setResultNumbers runs, both stay at MAX_VALUE, so any real row count divides to page 0
     * and still counts as having more results.
     */
    private int mTotalResults = Integer.MAX_VALUE;
    private int mResultsPerPage = Integer.MAX_VALUE;
    /**
     * Starts at 1, so scrolling never requests page 1 itself.
     */
    private int mLastPageRequested = 1;

    private final ViewGroup mFooterPlace;
    private final View mProgressView;

    private final Context mContext;

    private OnPaginationListener mListener;
    private ListView mListView;

    public PaginationHelper(ListView listView, OnPaginationListener listener) {
        mListener = listener;
        mListView = listView;

        mContext = mListView.getContext();

        mFooterPlace = new FrameLayout(mContext);
        // The footer is not selectable; on platforms before API 19 footers must be added before
        // setAdapter, so build the helper first.
        mListView.addFooterView(mFooterPlace, null, false);
        mListView.setFooterDividersEnabled(true);
        mListView.setOnScrollListener(this);

        // Inflated with the list as parent only for layout params, and not attached;
        // setLoadingVisibility adds it to the footer container.
        mProgressView = buildProgressFooter();
    }

    private View buildProgressFooter() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        int footerId = R.layout.list_loading_footer_view;

        return inflater.inflate(footerId, mListView, false);
    }

    public void setResultNumbers(int totalResults, int resultsPerPage) {
        mTotalResults = totalResults;
        mResultsPerPage = resultsPerPage;
    }

    public int getNumberResults() {
        int numberResults;
        if (mListView == null) {
            numberResults = 0;
        } else {
            int headers = 0;
            int footers = 0;

            ListAdapter adapter = mListView.getAdapter();
            if (adapter != null && mListView instanceof ListView) {

                headers = mListView.getHeaderViewsCount();
                footers = mListView.getFooterViewsCount();
            }

            // With an adapter set, the count includes header and footer rows: 20 rows plus the
            // footer container gives 21, so this yields 20.
            numberResults = (mListView.getCount() - headers - footers);
        }

        return numberResults;
    }

    public int getTotalResults() {
        return mTotalResults;
    }

    public int getCurrentPage() {
        // The integer division runs before ceil, so this is a floor: 25 rows at 10 per page gives
        // page 2.
        return (int) Math.ceil((getNumberResults() / mResultsPerPage));
    }

    private boolean isPagingOverlapping(int pageToLoad) {
        // A page loads only when the loaded rows fill whole pages: 20 rows at 10 per page gives 30
        // expected and 30 requested for page 3, so it loads. With 25 rows, 35 differs from 30, so
        // the partial last page stops loading.
        int expectedNumResults = getNumberResults() + mResultsPerPage;
        int requestedNumResults = pageToLoad * mResultsPerPage;

        return expectedNumResults != requestedNumResults || pageToLoad == mLastPageRequested;
    }

    public boolean hasMoreResults() {
        return getNumberResults() < getTotalResults();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom has been reached when the first visible position plus the visible count
        // reaches the total, which includes the footer row.
        boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0;
        synchronized (view) {
            if (hasMoreResults() && loadMore) {
                loadPage(getCurrentPage() + 1);
            } else if (!hasMoreResults()) {
                setLoadingVisibility(false);
            }

        }

    }

    public void setLoadingVisibility(boolean isVisible) {
        // The container holds nothing but the progress view, so any child means it is showing, and
        // repeated calls change nothing.
        boolean hasFooter = mFooterPlace.getChildCount() > 0;

        if (isVisible && !hasFooter) {
            mFooterPlace.addView(mProgressView);
            mFooterPlace.invalidate();
        } else if (!isVisible && hasFooter) {
            mFooterPlace.removeAllViews();
            mFooterPlace.invalidate();
        }
    }

    private void loadPage(int pageRequested) {
        if (!isPagingOverlapping(pageRequested)) {
            // The page is recorded before the listener runs, so further scroll events for that
            // page are ignored.
            mLastPageRequested = pageRequested;
            mListener.loadPage(pageRequested);
        }
    }

    public interface OnPaginationListener {
        void loadPage(int pageToLoad);
    }
}
