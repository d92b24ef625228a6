/*
 * Makes the rows of a BlogPost list. A fresh row inflates the blog item layout and keeps its
 * title, image, date and summary views in a BlogBind.Holder set as the view tag. A recycled row
 * skips those lookups and is only rebound to the post at its position.
 */
package com.garbetra.ui.adapter.blog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.fragment.blog.BlogBind;
import com.tasmanianfoodguide.R;

/**
 * The <b>BlogAdapter</b> displays a list of
 * {@link com.garbetra.lib.api.client.model.BlogPost} rows, bound through {@link BlogBind}.
 */
public class BlogAdapter extends ModuleAdapter<BlogPost> {

	public BlogAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = getLayoutInflater().inflate(R.layout.list_blog_item_view, parent, false);

			BlogBind.Holder holder = new BlogBind.Holder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.image = (ImageView) rowView.findViewById(R.id.image);
			holder.publishDate = (TextView) rowView.findViewById(R.id.publishDate);
			holder.summary = (TextView) rowView.findViewById(R.id.summary);

			rowView.setTag(holder);
		}

		// Recycled rows come back with the holder they were tagged with when first inflated, so
		// the tag can be cast directly.
		BlogBind.bind((BlogBind.Holder) rowView.getTag(), getItem(position));

		return rowView;
	}
}
