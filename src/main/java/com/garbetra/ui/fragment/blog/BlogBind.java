/*
 * Fills blog post views from a BlogPost model. The list-level bind sets the title, the date, an
 * optional summary and the header image on a Holder. The detail bind runs that first, then loads
 * the post body as HTML into a WebView and builds clickable category chips in a FlowLayout.
 * Holders are plain field bags that callers fill with views before binding, so the same code
 * serves both list rows and the detail screen.
 */
package com.garbetra.ui.fragment.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.ui.activity.blog.BlogResultActivity;
import com.garbetra.ui.widget.FlowLayout;
import com.tasmanianfoodguide.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BlogBind {

	/**
	 * Shared by every bind; it gives the full month name, a two-digit day and a four-digit year in
	 * the device locale.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

	/**
	 * Binds the fields shared by list and detail views. title, publishDate and image must be set;
	 * summary may be null, since the detail holder leaves it unset.
	 */
	public static void bind(final Holder holder, final BlogPost blogPost) {
		holder.title.setText(blogPost.getTitle());

		final Context ctx = holder.title.getContext();

		boolean hasPublicationDate = blogPost.getEntered() != null;
		if (hasPublicationDate) {
			holder.publishDate.setText(ctx.getString(R.string.on) + " " + FORMAT.format(blogPost.getEntered()));
			holder.publishDate.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the date's space, so the surrounding layout does
			// not shift for undated posts.
			holder.publishDate.setVisibility(View.INVISIBLE);
		}

		if (holder.summary != null) {
			if (TextUtils.isEmpty(blogPost.getSummary())) {
				holder.summary.setVisibility(View.GONE);
			} else {
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setText(blogPost.getSummary());
			}
		}

		AQuery aq = new AQuery(holder.image);

		// URLUtil.isValidUrl is false for a null or empty URL, so posts without an image hide both
		// the image and its placeholder ancestor.
		if (URLUtil.isValidUrl(blogPost.getImageUrl())) {
			aq.image(blogPost.getImageUrl(), App.imageOpts).visible();
			// Shows the placeholder again, as a recycled row may have hidden it for an earlier post.
			aq.parent(R.id.imagePlace).visible();
		} else {
			aq.gone();
			aq.parent(R.id.imagePlace).gone();
		}

	}

	/**
	 * Detail bind; webView and categories are used without null checks, so the holder must have
	 * them set.
	 */
	public static void bind(final HolderDetail holder, final BlogPost blogPost) {
		bind((Holder) holder, blogPost);

		final Context ctx = holder.categories.getContext();

		final String html = buildHtml(blogPost.getContent());
		// The body goes through buildHtml to get the page style; the transparent background lets
		// the layout behind the WebView show through.
		holder.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		holder.webView.setBackgroundColor(Color.TRANSPARENT);
		holder.webView.setFocusable(false);

		final LayoutInflater inflater = LayoutInflater.from(ctx);

		// Clears chips from any earlier bind, so binding again does not stack duplicate
		// categories.
		holder.categories.removeAllViews();

		if (blogPost.getCategories() != null && !blogPost.getCategories().isEmpty()) {
			for (Category c : blogPost.getCategories()) {
				TextView t = (TextView) inflater.inflate(R.layout.article_category_view, holder.categories, false);
				t.setText(c.getName());
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each chip opens the result screen for its own category, since the loop
						// variable is captured per iteration.
						Intent i = new Intent(ctx, BlogResultActivity.class);
						i.putExtra("extra:category", c);
						ctx.startActivity(i);
					}
				});
				holder.categories.addView(t);
			}

			holder.categories.setVisibility(View.VISIBLE);

		} else {
			holder.categories.setVisibility(View.GONE);
		}

		holder.categories.invalidate();
	}

	/**
	 * Wraps the raw post HTML in a minimal page with a font and body style; content is inserted as
	 * markup, unescaped.
	 */
	private static String buildHtml(String content) {
		final StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("<head>");
		sb.append("<link href='http://fonts.googleapis.com/css?family=Roboto:300' rel='stylesheet' type='text/css'>");
		sb.append("<style>body {color: black; margin:0px; font-family: 'Roboto', sans-serif; font-size: 10pt}</style>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append(content);
		sb.append("</body>");
		sb.append("</html>");

		return sb.toString();

	}

	public static class Holder {
		public TextView title;
		public ImageView image;
		public TextView publishDate;
		public TextView summary;
	}

	/**
	 * Adds the views that only the detail screen binds.
	 */
	public static class HolderDetail extends Holder {
		public WebView webView;
		public FlowLayout categories;
		public View imagePlace;
	}
}
