/*
 * Lists articles that match either a category or a keyword, set in the arguments by one of the two
 * factories. GenericResultFragment gets the request from buildRequest and a list adapter from
 * getAdapter. The menu adds the same article search as the home list.
 */
package com.garbetra.ui.fragment.article;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.ArticleResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.article.ArticleAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.tasmanianfoodguide.R;

public class ArticleResultFragment extends GenericResultFragment<Article> {
    public static final String ARG_CATEGORY = "category";
    public static final String ARG_KEYWORD = "keyword";

    public static ArticleResultFragment newInstance(Category category) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CATEGORY, category);

        ArticleResultFragment frag = new ArticleResultFragment();
        frag.setArguments(bundle);

        return frag;
    }

    public static ArticleResultFragment newInstance(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEYWORD, keyword);

        ArticleResultFragment frag = new ArticleResultFragment();
        frag.setArguments(bundle);

        return frag;
    }

    public Category getCategory() {
        // Null when there are no arguments or no category was given.
        return getArguments() != null ? (Category) getArguments().getParcelable(ARG_CATEGORY) : null;
    }

    public String getKeyword() {
        // Null when there are no arguments or no keyword was given.
        return getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
    }

    @Override
    protected ClientRequest buildRequest() {
        ClientRequest.Builder builder = new ClientRequest.Builder(ArticleResult.class);

        // The category wins over the keyword; a category with id 0 counts as none, so the keyword
        // is used instead.
        if (getCategory() != null && getCategory().getId() != 0) {
            // For example, a category with id 7 gives a category search for id 7.
            builder.searchBy(SearchBy.CATEGORY)
                    .categoryId(this.getCategory().getId());
        } else if (!TextUtils.isEmpty(getKeyword())) {
            builder.searchBy(SearchBy.KEYWORD)
                    .keyword(this.getKeyword());
        }

        // With neither a category nor a keyword, the request carries no search criteria beyond its
        // result type.
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.article_result, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_search:
                // The search fragment goes over the container on the back stack, so Back returns
                // to these results.
                SearchFragment fragment = SearchFragment.newInstance(Article.class);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected ModuleAdapter<Article> getAdapter() {
        // A new adapter is created on each call.
        return new ArticleAdapter(getActivity());
    }
}
