/*
 * Extends the platform's two-level map adapter so that comment and reply rows also load an image
 * from their map's "avatar" value, and comment rows wire up a reply button. The base class
 * inflates each row and fills its texts from the from and to arrays. Each override takes that
 * finished view and then looks up the same row's map through getGroup or getChild to add the image
 * and click handling.
 */
package com.garbetra.ui.adapter.blog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.garbetra.BlogCommentConversation;
import com.tasmanianfoodguide.R;

import java.util.List;
import java.util.Map;

/**
 * Comments as groups and their replies as children. Besides the texts bound by the base adapter,
 * each row shows the "avatar" of its map, and a comment's reply action asks the listener for a
 * reply to the comment's "id".
 */
public class BlogCommentAdapter extends SimpleExpandableListAdapter {

	private final BlogCommentConversation mListener;
	/**
	 * One set of image options shared by every row: rounded corners of 100 with memory and file
	 * caching, set once in the constructor.
	 */
	private final ImageOptions mOpts = new ImageOptions();

	public BlogCommentAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo, BlogCommentConversation listener) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		mListener = listener;
		mOpts.round = 100;
		mOpts.memCache = true;
		mOpts.fileCache = true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The base call handles view recycling and text binding, so only the avatar and the reply
		// click are added on top.
		final View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		final Map<?, ?> comment = (Map<?, ?>) getGroup(groupPosition);
		final AQuery aq = new AQuery(v);

		aq.id(R.id.image).image((String) comment.get("avatar"), mOpts);
		aq.id(R.id.reply).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The "id" value must be a String holding a decimal number, because it is cast and
				// parsed into the long passed to onReply.
				mListener.onReply(Long.parseLong((String) comment.get("id")));
			}
		});
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		final Map<?, ?> reply = (Map<?, ?>) getChild(groupPosition, childPosition);

		new AQuery(v).id(R.id.image).image((String) reply.get("avatar"), mOpts);
		return v;
	}
}
