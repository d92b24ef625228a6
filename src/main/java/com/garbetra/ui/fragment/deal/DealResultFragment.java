/*
 * Lists deals for a category, for a keyword and location, or for an array passed in, for which no
 * request is built. GenericResultFragment runs the request built here and shows rows through
 * DealAdapter. buildRequest turns whichever arguments are set into search criteria and joins their
 * labels into the subtitle with the localized "in" string. The search menu item stacks a deal
 * SearchFragment on top of the container.
 */
package com.garbetra.ui.fragment.deal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.DealResult;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.deal.DealAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.List;

public class DealResultFragment extends GenericResultFragment<Deal> {

	public static final String ARG_CATEGORY = "arg:category";
	public static final String ARG_KEYWORD = "arg:keyword";
	public static final String ARG_LOCATION = "arg:location";
	/**
	 * Set by the newInstance that takes an array; getDeals reads the same key.
	 */
	public static final String ARG_LISTING_ARRAY = "arg:listing:array";

	public static DealResultFragment newInstance(Category category) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_CATEGORY, category);
		DealResultFragment f = new DealResultFragment();
		f.setArguments(args);
		return f;
	}

	public static DealResultFragment newInstance(String keyword, String location) {
		Bundle args = new Bundle();
		args.putString(ARG_KEYWORD, keyword);
		args.putString(ARG_LOCATION, location);
		DealResultFragment f = new DealResultFragment();
		f.setArguments(args);
		return f;
	}

	public static DealResultFragment newInstance(ArrayList<Listing> listings) {
		Bundle args = new Bundle();
		args.putParcelableArrayList(ARG_LISTING_ARRAY, listings);
		DealResultFragment f = new DealResultFragment();
		f.setArguments(args);
		return f;
	}

	public Category getCategory() {
		return getArguments() != null ? (Category) getArguments().getParcelable(ARG_CATEGORY) : null;
	}

	public String getKeyword() {
		return getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
	}

	public String getLocation() {
		return getArguments() != null ? getArguments().getString(ARG_LOCATION) : null;
	}

	public ArrayList<Deal> getDeals() {
		return getArguments() != null ? getArguments().<Deal>getParcelableArrayList(ARG_LISTING_ARRAY) : null;
	}

	@Override
	protected ClientRequest buildRequest() {

		ClientRequest.Builder builder = new ClientRequest.Builder(DealResult.class);

		// When an array was passed, this returns null and no request is built.
		if (getDeals() != null) {
			return null;
		}

		List<CharSequence> subtitles = Lists.newArrayList();

		// Criteria are checked in the order category, keyword, location, and each one set adds its
		// label to subtitles in that order.
		if (getCategory() != null) {
			builder.searchBy(SearchBy.CATEGORY).categoryId(getCategory().getId());
			subtitles.add(getCategory().getName());
		}

		if (!TextUtils.isEmpty(getKeyword())) {
			builder.searchBy(SearchBy.KEYWORD).keyword(getKeyword());
			subtitles.add(getKeyword());
		}

		if (!TextUtils.isEmpty(getLocation())) {
			builder.searchBy(SearchBy.KEYWORD_WHERE).where(getLocation());
			subtitles.add(getLocation());
		}

		// Labels are joined with the localized "in" word, so a keyword and a location read
		// "keyword in location"; with no criteria the subtitle is empty.
		setSubtitle(TextUtils.join(" " + getString(R.string.in) + " ", subtitles));

		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets this fragment add the deal search item through onCreateOptionsMenu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.deal_result, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_search:
				SearchFragment fragment = SearchFragment.newInstance(Deal.class);
				// Added over the results rather than replacing them, and put on the back stack so
				// Back returns to this list.
				getFragmentManager().beginTransaction()
						.add(R.id.container, fragment)
						.addToBackStack(null)
						.commit();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onItemClick(AdapterView<?> adapterView, View view, int position, Deal module) {
		// nop
	}

	@Override
	protected ModuleAdapter<Deal> getAdapter() {
		// Returns a new DealAdapter on each call.
		return new DealAdapter(getActivity());
	}

}
