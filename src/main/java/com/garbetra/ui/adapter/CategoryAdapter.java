/*
 * Lists categories one text row each, showing the category name, or a view-all label for the
 * view-all entry. The name can be followed by the count of active items in parentheses.
 */
package com.garbetra.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Category;
import com.tasmanianfoodguide.R;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {

	private boolean mShowCounts = true;
	
	public CategoryAdapter(Context context, List<Category> objects) {
		super(context, R.layout.list_category_item_view, android.R.id.text1, objects);
	}

	public void setShowCounts(boolean showCounts) {
		mShowCounts = showCounts;
		// Rebinds the visible rows so the count suffix appears or disappears at once.
		notifyDataSetChanged();
	}
	
	public boolean isShowingCounts() {
		return mShowCounts;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		// The base class returns the whole inflated row, so this cast needs the layout's root view
		// to be a TextView.
		view = (TextView) super.getView(position, convertView, parent);

		Category cat = getItem(position);
		// With counts on, a category named Cafes with 12 active items reads "Cafes (12)"; with
		// counts off it reads just "Cafes".
		view.setText((cat.isViewAll() ? getContext().getString(R.string.view_all) : cat.getName()) + (mShowCounts ? " (" + cat.getActiveItems() + ")" : ""));
		return view;
	}

}
