/*
 * Shows check-ins as rows with a rounded avatar, an author line with an optional formatted date,
 * and a quick tip. A row is inflated only when no view is recycled, and its child views are kept
 * in a Holder set as the view's tag, so recycled rows skip the findViewById lookups.
 */
package com.garbetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.garbetra.lib.api.client.model.CheckIn;
import com.tasmanianfoodguide.R;

import java.util.List;

public class CheckInAdapter extends ArrayAdapter<CheckIn> {

	private LayoutInflater mInflater;
	/**
	 * Shared by every row: a corner rounding of 100, plus memory and file caching so avatars
	 * scrolled back into view are not fetched again.
	 */
	private ImageOptions mOpts = new ImageOptions();
	
	public CheckInAdapter(Context context, List<CheckIn> checkIns) {
		super(context, R.layout.list_checkin_item_view, R.id.title, checkIns);
		mOpts.round = 100;
		mOpts.memCache = true;
		mOpts.fileCache = true;
		mInflater = LayoutInflater.from(context);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Holder h = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.list_checkin_item_view, parent, false);
			h = new Holder();
			h.image = (ImageView) v.findViewById(R.id.image);
			h.publishInfo = (TextView) v.findViewById(R.id.publishInfo);
			h.quickTip = (TextView) v.findViewById(R.id.quickTip);
			v.setTag(h);
		}
		// Read back for both new and recycled rows, so every convertView passed in is expected to
		// carry the Holder tag set above.
		h = (Holder) v.getTag();
		
		CheckIn curr = getItem(position);
		
		new AQuery(h.image).image(curr.getAvatarUrl(), mOpts);

		// The author starts the line, and the added date is appended after a space only when
		// present, formatted through the date string resource.
		StringBuilder sb = new StringBuilder(curr.getAuthor());
		if (curr.getAdded() != null) {
			sb.append(" " + getContext().getString(R.string.dt_fmt_review_list_item, curr.getAdded()));
		}

		h.publishInfo.setText(sb.toString());
		h.quickTip.setText(curr.getQuickTip());
		return v;
	}

	/**
	 * Holds the child views of a check-in row.
	 */
	class Holder {
		ImageView image;
		TextView publishInfo;
		TextView quickTip;
	}
	
}
