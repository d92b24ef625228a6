/*
 * Turns each Article of the base ModuleAdapter's list into a row view and binds it through
 * ArticleBind, using a layout chosen at construction. The first time a row view is made, its child
 * views are looked up into a Holder, and that Holder is stored as the view's tag. Every later
 * call, whether the view is recycled or new, reads the tag back and rebinds the row to the item at
 * its position.
 */
package com.garbetra.ui.adapter.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Article;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.fragment.article.ArticleBind;
import com.tasmanianfoodguide.R;

/**
 * The <b>ArticleAdapter</b> is the responsible for display the list of
 * {@link com.garbetra.lib.api.client.model.Article} at the view.
 *
 */
public class ArticleAdapter extends ModuleAdapter<Article> {

    /**
     * Layout inflated for new rows; it is fixed per instance so the home subclass can swap in its
     * own layout.
     */
    private final int mLayout;

    public ArticleAdapter(Context context) {
        this(context, R.layout.list_article_item_view);
    }

    /**
     * Lets a subclass reuse this binding with another layout, which must contain the same ids, or
     * findViewById leaves the matching holder fields null.
     */
    protected ArticleAdapter(Context context, int layout) {
        super(context);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = getLayoutInflater().inflate(mLayout, parent, false);

            ArticleBind.Holder holder = new ArticleBind.Holder();

            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.by = (TextView) v.findViewById(R.id.byLabel);
            holder.publisherName = (TextView) v.findViewById(R.id.publisherName);
            holder.publishDate = (TextView) v.findViewById(R.id.publishDate);
            holder.publishInfo = v.findViewById(R.id.publishInfo);
            holder.summary = (TextView) v.findViewById(R.id.summary);

            v.setTag(holder);
        }

        // A recycled convertView already carries the holder it was tagged with when first
        // inflated, so only the binding is repeated here.
        ArticleBind.Holder holder = (ArticleBind.Holder) v.getTag();
        ArticleBind.bind(holder, getItem(position));

        return v;
    }
}
