/*
 * Fills article views from an Article for both list rows and the detail screen. The row bind sets
 * title, author, date, summary and image, and each branch either shows or hides its view, so a
 * reused holder never keeps an earlier article's values. The detail bind runs the row bind first,
 * then adds the favorite toggle, the gallery click, the HTML body, the rating and review count,
 * and clickable category chips. Holder and HolderDetail only carry views that the caller finds and
 * assigns before binding.
 */
package com.garbetra.ui.fragment.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.ui.activity.article.ArticleResultActivity;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.IntentUtil;
import com.tasmanianfoodguide.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ArticleBind {
    /**
     * The pattern gives the full month name, a two-digit day and a four-digit year; the locale is
     * read once, when the class loads.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

    /**
     * Requires title, by, publisherName, publishDate and image to be set; publishInfo and summary
     * may be null and are then skipped.
     */
    public static void bind(Holder holder, final Article article) {
        holder.title.setText(article.getTitle());

        final Context ctx = holder.title.getContext();

        // A null or empty author counts as no publisher.
        final boolean hasPublisher = !TextUtils.isEmpty(article.getAuthor());
        final boolean hasDate = article.getPublicationDate() != null;

        if (hasPublisher) {
            holder.publisherName.setText(article.getAuthor());
            holder.publisherName.setVisibility(View.VISIBLE);
            holder.by.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still reserves the views' space, unlike GONE; the publish row as a whole
            // collapses only below, when both author and date are missing.
            holder.publisherName.setVisibility(View.INVISIBLE);
            holder.by.setVisibility(View.INVISIBLE);
        }

        if (hasDate) {
            // The text is the localized "on" string, a space, then the formatted date.
            holder.publishDate.setText(ctx.getString(R.string.on) + " " + FORMAT.format(article.getPublicationDate()));
            holder.publishDate.setVisibility(View.VISIBLE);
        } else {
            holder.publishDate.setVisibility(View.INVISIBLE);
        }

        if (holder.publishInfo != null) {
            // With only one of author or date present the row stays visible, and just the missing
            // part is hidden.
            if (!hasPublisher && !hasDate) {
                holder.publishInfo.setVisibility(View.GONE);
            } else {
                holder.publishInfo.setVisibility(View.VISIBLE);
            }
        }

        if (holder.summary != null) {
            if (TextUtils.isEmpty(article.getSummary())) {
                holder.summary.setVisibility(View.GONE);
            } else {
                holder.summary.setVisibility(View.VISIBLE);
                holder.summary.setText(article.getSummary());
            }
        }

        AQuery aq = new AQuery(holder.image);
        // isValidUrl is false for a null or empty URL, so an article without an image hides both
        // the image and its container.
        if (URLUtil.isValidUrl(article.getImageUrl())) {
            aq.image(article.getImageUrl(), App.imageOpts).visible();
            // Shows the container again, as a recycled row may have hidden it for an earlier article.
            aq.parent(R.id.imagePlace).visible();
        } else {
            aq.gone();
            aq.parent(R.id.imagePlace).gone();
        }
    }

    /**
     * Requires favorite, categories, imageCount and webView to be set; ratingBar and reviews are
     * optional and skipped when null.
     */
    public static void bind(HolderDetail holder, final Article article) {
        bind((Holder) holder, article);

        holder.favorite.init(article);

        final Context ctx = holder.categories.getContext();

        List<Photo> gallery = article.getGallery();
        // A null gallery counts as zero photos.
        int galleryCount = gallery != null ? gallery.size() : 0;

        holder.imageCount.setText(galleryCount + "");
        // The gallery list is read again when the image is tapped, not when it is bound.
        new AQuery(holder.image).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                IntentUtil.openGallery(ctx, article.getTitle(), article.getGallery());
            }
        });

        String data = buildHtml(article.getContent());
        // The body is passed as an HTML string with a null base URL and a null history URL.
        holder.webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        // A transparent background lets the layout behind the WebView show through.
        holder.webView.setBackgroundColor(Color.TRANSPARENT);
        holder.webView.setFocusable(false);

        Configuration config = ConfigurationManager.from(ctx).restore();
        ModuleConfResult cnf = ModuleConfResult.getInstance();
        // Rating and review count show only when all three hold: the module configuration allows
        // reviews for this article, article reviews are enabled, and reviews are enabled overall
        // in the stored configuration.
        boolean show = cnf.hasReview(article, Resource.ARTICLE) && config.isReviewArticleEnabled() && config.isReviewEnabled();

        if (holder.ratingBar != null) {
            holder.ratingBar.setRating(article.getRating());
            holder.ratingBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (holder.reviews != null) {
            // A total of 12 reviews is shown as "(12)".
            holder.reviews.setText(String.format("(%d)", article.getTotalReviews()));
            holder.reviews.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        LayoutInflater inflater = LayoutInflater.from(ctx);

        // Chips from an earlier bind are removed first, so binding again does not duplicate them.
        holder.categories.removeAllViews();
        if (article.getCategories() != null && !article.getCategories().isEmpty()) {
            for (final Category category : article.getCategories()) {
                // Inflating with attachToRoot false gives the chip the FlowLayout's layout params;
                // it is added explicitly below.
                TextView tv = (TextView) inflater.inflate(R.layout.article_category_view, holder.categories, false);
                tv.setText(category.getName());

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(ctx, ArticleResultActivity.class);
                        // Each listener captures its own category and passes it to the result
                        // screen under "extra:category".
                        i.putExtra("extra:category", category);
                        ctx.startActivity(i);
                    }
                });

                holder.categories.addView(tv);
            }

            holder.categories.setVisibility(View.VISIBLE);
        } else {
            // A null or empty category list hides the chip row.
            holder.categories.setVisibility(View.GONE);
        }

        holder.categories.invalidate();
    }

    /**
     * Wraps the body in a full document whose head loads a web font stylesheet and a style block;
     * content is inserted unchanged, so "<p>Hi</p>" ends up inside the body tags as is.
     */
    private static String buildHtml(String content) {
        String html = "";
        html += "<link href='http://fonts.googleapis.com/css?family=Roboto:300' rel='stylesheet' type='text/css'>";
        html += "<style>body {color: black; margin:0px; font-family: 'Roboto', sans-serif; font-size: 10pt}</style>";
        html = "<html><head>" + html + "</head><body>" + content + "</body></html>";
        return html;
    }

    /**
     * Views of a list row.
     */
    public static class Holder {
        public ImageView image;
        public TextView by;
        public TextView publisherName;
        public TextView publishDate;
        public TextView summary;
        public TextView title;
        public View publishInfo;
    }

    /**
     * Adds the views that only the detail screen has.
     */
    public static class HolderDetail extends Holder {
        public FavoriteCheckBox favorite;
        public WebView webView;
        public TextView imageCount;
        public FlowLayout categories;
        public View imagePlace;
        public RatingBar ratingBar;
        public TextView reviews;
    }
}
