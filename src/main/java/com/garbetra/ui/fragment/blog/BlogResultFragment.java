/*
 * Supplies GenericResultFragment with a BlogPost request and a BlogAdapter. Each newInstance
 * stores a single filter in the arguments, and buildRequest reads them back to pick one search
 * mode. The base class runs the request and fills the list. The options menu adds a search action
 * that stacks a SearchFragment for blog posts over the container.
 */
package com.garbetra.ui.fragment.blog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.BlogPostResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.blog.BlogAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.tasmanianfoodguide.R;

/**
 * Blog search results filtered by category, keyword or archive year and month, read from the
 * fragment arguments.
 */
public class BlogResultFragment extends GenericResultFragment<BlogPost> {
    /**
     * Keys shared by the factories and buildRequest; each factory writes only its own keys.
     */
    public static final String ARG_CATEGORY = "category";
    public static final String ARG_KEYWORD = "keyword";
    public static final String ARG_YEAR = "year";
    public static final String ARG_MONTH = "month";

    public static BlogResultFragment newInstance(Category category) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CATEGORY, category);

        BlogResultFragment frag = new BlogResultFragment();
        frag.setArguments(bundle);

        return frag;
    }

    public static BlogResultFragment newInstance(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEYWORD, keyword);

        BlogResultFragment frag = new BlogResultFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Year and month are always stored together here, since buildRequest chooses the archive
     * search by the year key alone and then reads both.
     */
    public static BlogResultFragment newInstance(int year, int month) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_YEAR, year);
        bundle.putInt(ARG_MONTH, month);

        BlogResultFragment frag = new BlogResultFragment();
        frag.setArguments(bundle);

        return frag;
    }

    /**
     * Both getters return null when there are no arguments, which buildRequest treats as no filter
     * of that kind.
     */
    public Category getCategory() {
        return getArguments() != null ? (Category) getArguments().getParcelable(ARG_CATEGORY) : null;
    }

    public String getKeyword() {
        return getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
    }

    @Override
    protected ClientRequest buildRequest() {
        // Example: newInstance("pie") leaves category null, and keyword "pie" is not empty, so a
        // KEYWORD search is built. A category with id 0 is skipped and falls through to the
        // keyword and archive checks.
        ClientRequest.Builder builder = new ClientRequest.Builder(BlogPostResult.class);

        // Category takes priority over keyword, and keyword over the archive month.
        if (getCategory() != null && getCategory().getId() != 0) {
            builder.searchBy(SearchBy.CATEGORY)
                    .categoryId(this.getCategory().getId());
        } else if (!TextUtils.isEmpty(getKeyword())) {
            builder.searchBy(SearchBy.KEYWORD)
                    .keyword(this.getKeyword());
        } else if (getArguments() != null && getArguments().containsKey(ARG_YEAR)) {
            // Reached only when neither a usable category nor a keyword is present and the year
            // key exists.
            builder.searchBy(SearchBy.ARCHIVE)
                    .year(getArguments().getInt(ARG_YEAR))
                    .month(getArguments().getInt(ARG_MONTH));
        }

        // With no usable filter, the builder is created without any searchBy, as a plain
        // BlogPostResult request.
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, the framework would not call this fragment's onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The article results menu resource supplies the action_search item handled below.
        inflater.inflate(R.menu.article_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_search:
                // The search screen is added over these results rather than replacing them, and it
                // is put on the back stack, so Back returns here.
                SearchFragment fragment = SearchFragment.newInstance(BlogPost.class);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                handled = true;
                break;
            default:
                // Any other item falls through to the base fragment's handling.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected ModuleAdapter<BlogPost> getAdapter() {
        // Returns a fresh BlogAdapter bound to the current activity each time it is called.
        return new BlogAdapter(getActivity());
    }
}
