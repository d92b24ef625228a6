/*
 * Shows featured articles in a paginated list. View setup creates the pagination helper and
 * empty-view handle, empties the adapter and starts the first request. This fragment listens to
 * that request, so each page arrives in onSuccess and is appended, and the helper asks for later
 * pages through loadPage on the same request. Row taps go to the host activity when it implements
 * the module selection callback, and the menu opens an article search over the container.
 */
package com.garbetra.ui.fragment.article;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.ArticleResult;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.article.ArticleHomeAdapter;
import com.garbetra.ui.fragment.SearchFragment;
import com.garbetra.util.EmptyViewHandle;
import com.garbetra.util.PaginationHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

import java.util.List;

public class ArticleHomeFragment extends ListFragment implements RequestListener, PaginationHelper.OnPaginationListener {
    /**
     * One request serves every page; it is built in loadArticles and reused by loadPage.
     */
    private ClientRequest mRequest;
    private ModuleAdapter<Article> mAdapter;
    private View mEmptyView;
    private PaginationHelper mHelper;
    private EmptyViewHandle mEmptyHandle;
    /**
     * Null when the host activity does not implement the callback; row taps are then ignored.
     */
    private OnModuleSelectionListener mListener;

    public ArticleHomeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnModuleSelectionListener) {
            mListener = (OnModuleSelectionListener) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name is set for this one hit and then cleared, so later hits sent through the
        // shared tracker do not carry it.
        Tracker tracker = App.getGaTracker();
        tracker.setScreenName("[Android][Article] Home");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.setScreenName(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance rather than per view, so it outlives view recreation.
        mAdapter = new ArticleHomeAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.article_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_search:
                // The search fragment is added over the container and put on the back stack, so
                // Back removes it and shows this list again.
                SearchFragment fragment = SearchFragment.newInstance(Article.class);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                handled = true;
                break;
            default:
                // Items not handled here go to the default handling.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; it is paired with the list view later, in onViewCreated.
        mEmptyView = inflater.inflate(R.layout.custom_empty_view, null);
        ((ImageView)mEmptyView.findViewById(R.id.image)).setImageResource(R.drawable.ic_articles_off);
        // The standard ListFragment layout is kept, which is what getListView reads from.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();
        // Both helpers need the ListView, so they are made here, after it exists and before
        // loadArticles uses them.
        mEmptyHandle = new EmptyViewHandle(listView, mEmptyView);
        listView.setDrawSelectorOnTop(true);

        mHelper = new PaginationHelper(listView, this);
        setListAdapter(mAdapter);
        // Runs on every view creation, and onSuccess appends with addAll, so the retained adapter is
        // emptied first, or recreating the view would repeat its items.
        mAdapter.clean();
        loadArticles();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mListener != null) {
            // The row position is used directly as the adapter index.
            mListener.onModuleSelected(position, mAdapter.getItem(position));
        }
    }

    private void loadArticles() {
        // Only featured articles are requested.
        mRequest = new ClientRequest.Builder(ArticleResult.class)
                .featured(true)
                .create();
        mRequest.setRequestListener(this);
        mRequest.asyncGet();
        mHelper.setLoadingVisibility(true);
        mEmptyHandle.displayProgressView();
    }

    @Override
    public void onSuccess(BaseResult result) {
        mHelper.setLoadingVisibility(false);
        // Gives the helper the total result count and the page size from the response.
        mHelper.setResultNumbers(result.getTotalResults(), result.getResultsPerPage());

        // Unchecked cast; the request was built for ArticleResult, so its results are taken to be
        // Articles.
        List<Article> articles = (List<Article>) result.getResults();
        mAdapter.addAll(articles);
        mAdapter.notifyDataSetChanged();

        // All three outcomes end by hiding the loading indicator and calling displayEmptyView, the
        // counterpart of displayProgressView in loadArticles.
        mEmptyHandle.displayEmptyView();
    }

    @Override
    public void onFail(Throwable exception) {
        // A failure adds nothing, and items already loaded stay in the list.
        mHelper.setLoadingVisibility(false);
        mEmptyHandle.displayEmptyView();
    }

    @Override
    public void onCancel() {
        mHelper.setLoadingVisibility(false);
        mEmptyHandle.displayEmptyView();
    }

    @Override
    public void loadPage(int page) {
        // Later pages go through the same request and listener, so they also land in onSuccess and
        // are appended.
        mRequest.asyncGet(page);
        mHelper.setLoadingVisibility(true);
    }
}
