package com.garbetra.ui.adapter.article;

import android.content.Context;

import com.tasmanianfoodguide.R;

/**
 * The <b>ArticleHomeAdapter</b> is the responsible for display the featured
 * {@link com.garbetra.lib.api.client.model.Article} at the view.
 *
 */
public class ArticleHomeAdapter extends ArticleAdapter {

    /**
     * Same row binding as ArticleAdapter, only with the home item layout.
     */
    public ArticleHomeAdapter(Context context) {
        super(context, R.layout.list_article_home_item_view);
    }
}
