/*
 * Blog landing screen showing the five most recent posts under a header whose two links open
 * category and archive browsing. The post fetch starts once the view exists; the callbacks fill
 * BlogAdapter and move the EmptyViewHandle off its progress view. Tapping a post hands it to the
 * host activity through OnModuleSelectionListener. The search menu item pushes a SearchFragment
 * for blog posts into the container.
 */
package com.garbetra.ui.fragment.blog;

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

import com.androidquery.AQuery;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.BlogPostResult;
import com.garbetra.ui.activity.blog.ArchiveActivity;
import com.garbetra.ui.activity.blog.BlogCategoryActivity;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.blog.BlogAdapter;
import com.garbetra.ui.fragment.SearchFragment;
import com.garbetra.util.EmptyViewHandle;
import com.tasmanianfoodguide.R;

import java.util.List;

public class BlogHomeFragment extends Fragment implements RequestListener, AdapterView.OnItemClickListener {

    private ListView mListView;
    private ClientRequest mRequest;
    private View mHeader;
    private EmptyViewHandle mEmptyHandle;
    private ModuleAdapter<BlogPost> mAdapter;
    private OnModuleSelectionListener mListener;
    private View mEmptyView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is optional; with a host that does not implement it, tapping a post does
        // nothing.
        if (activity instanceof OnModuleSelectionListener) {
            mListener = (OnModuleSelectionListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than with the view, so the same adapter is reattached in
        // onCreateView and later loads add to it.
        mAdapter = new BlogAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requesting the options menu here makes onCreateOptionsMenu run and add the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.article_home, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        switch (item.getItemId()) {

            case R.id.action_search:
                final SearchFragment fragment = SearchFragment.newInstance(BlogPost.class);
                // Adds the search screen on top with a back-stack entry, so Back returns to this
                // list.
                getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.generic_list_view, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mHeader = inflater.inflate(R.layout.featured_header_blog_view, mListView, false);

        final AQuery aq = new AQuery(mHeader);
        // AQuery's clicked(handler, name) calls the public method of that name with the View by
        // reflection, so browseByCategory and browseByArchive must keep their names, public access
        // and View parameter.
        aq.id(android.R.id.text1).clicked(this, "browseByCategory");
        aq.id(android.R.id.text2).clicked(this, "browseByArchive");

        // The header is not selectable and carries no data, but it still takes list positions;
        // onItemClick subtracts it.
        mListView.addHeaderView(mHeader, null, false);
        mListView.setOnItemClickListener(this);
        mListView.setDrawSelectorOnTop(true);
        mListView.setAdapter(mAdapter);

        mEmptyView = inflater.inflate(R.layout.custom_empty_view, rootView, false);
        final ImageView emptyIcon = (ImageView) mEmptyView.findViewById(R.id.image);
        emptyIcon.setImageResource(R.drawable.ic_articles_off);
        mEmptyHandle = new EmptyViewHandle(mListView, mEmptyView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBlogPosts();
    }

    private void loadBlogPosts() {
        // Asks the API for at most five posts.
        mRequest = new ClientRequest.Builder(BlogPostResult.class).limit(5).create();
        mRequest.setRequestListener(this);
        mRequest.asyncGet();

        mEmptyHandle.displayProgressView();
    }

    @Override
    public void onSuccess(BaseResult result) {
        List<BlogPost> posts = result.getResults();

        // Results are appended to whatever the adapter already holds.
        mAdapter.addAll(posts);
        mAdapter.notifyDataSetChanged();

        mEmptyHandle.displayEmptyView();
    }

    @Override
    public void onFail(Throwable throwable) {
        mEmptyHandle.displayEmptyView();
    }

    @Override
    public void onCancel() {
        mEmptyHandle.displayEmptyView();
    }

    /**
     * Called by reflection from the header click set up in onCreateView.
     */
    public void browseByCategory(View v) {
        startActivity(new Intent(getActivity(), BlogCategoryActivity.class));
    }

    public void browseByArchive(View v) {
        startActivity(new Intent(getActivity(), ArchiveActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // Converts the list position to an adapter index; with one header, tapping position 1
            // selects adapter item 0. The listener still receives the raw position.
            int headers = mListView.getHeaderViewsCount();
            mListener.onModuleSelected(position, mAdapter.getItem(position - headers));
        }
    }
}
