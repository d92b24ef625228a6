/*
 * Builds the classified search request for the shared result screen from the fragment's arguments,
 * and adds a search action to the options menu. One factory stores a category and the other stores
 * a keyword and a location; the getters read these back. buildRequest turns each criterion that is
 * present into a search mode on the request builder and one piece of the subtitle. The getAdapter
 * and buildRequest overrides supply GenericResultFragment with its list adapter and its request.
 */
package com.garbetra.ui.fragment.classified;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.adapter.classified.ClassifiedAdapter;
import com.garbetra.ui.fragment.GenericResultFragment;
import com.garbetra.ui.fragment.SearchFragment;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * Classified search results, filtered by category, or by keyword and location.
 */
public class ClassifiedResultFragment extends GenericResultFragment<Classified> {

	public static final String ARG_CATEGORY = "arg:category";
	public static final String ARG_KEYWORD = "arg:keyword";
	public static final String ARG_LOCATION = "arg:location";

	/**
	 * Only the category goes into the arguments, so getKeyword and getLocation return null for
	 * this instance.
	 */
	public static ClassifiedResultFragment newInstance(Category category) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_CATEGORY, category);
		ClassifiedResultFragment f = new ClassifiedResultFragment();
		f.setArguments(args);
		return f;
	}

	public static ClassifiedResultFragment newInstance(String keyword, String location) {
		Bundle args = new Bundle();
		args.putString(ARG_KEYWORD, keyword);
		args.putString(ARG_LOCATION, location);
		ClassifiedResultFragment f = new ClassifiedResultFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * Returns null when the fragment has no arguments or was built from a keyword.
	 */
	public Category getCategory() {
		return getArguments() != null ? (Category) getArguments().getParcelable(ARG_CATEGORY) : null;
	}

	public String getKeyword() {
		return getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
	}

	public String getLocation() {
		return getArguments() != null ? getArguments().getString(ARG_LOCATION) : null;
	}

	@Override
	protected ClientRequest buildRequest() {

		ClientRequest.Builder builder = new ClientRequest.Builder(ClassifiedResult.class);

		List<CharSequence> subtitles = Lists.newArrayList();

		// The criteria are applied in the order category, keyword, location. When both a keyword
		// and a location are set, KEYWORD_WHERE is the last mode passed to searchBy.
		if (getCategory() != null) {
			builder.searchBy(SearchBy.CATEGORY).categoryId(getCategory().getId());
			subtitles.add(getCategory().getName());
		}

		// TextUtils.isEmpty treats null and "" alike, so newInstance("bikes", null) searches by
		// keyword alone. The category is checked only for null.
		if (!TextUtils.isEmpty(getKeyword())) {
			builder.searchBy(SearchBy.KEYWORD).keyword(getKeyword());
			subtitles.add(getKeyword());
		}

		if (!TextUtils.isEmpty(getLocation())) {
			builder.searchBy(SearchBy.KEYWORD_WHERE).where(getLocation());
			subtitles.add(getLocation());
		}

		// The pieces are joined with the localized R.string.in word, with a space on each side. A
		// keyword "bikes" and location "Hobart" give "bikes", that word, then "Hobart". With no
		// criteria the subtitle is empty.
		setSubtitle(TextUtils.join(" " + getString(R.string.in) + " ", subtitles));

		return builder.create();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call the framework does not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.classified_result, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_search:
				SearchFragment fragment = SearchFragment.newInstance(Classified.class);
				// The search screen is added over this one rather than replacing it, and the back
				// stack entry lets Back remove it again.
				getFragmentManager().beginTransaction()
						.add(R.id.container, fragment)
						.addToBackStack(null)
						.commit();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected ModuleAdapter<Classified> getAdapter() {
		// Each call builds a new adapter bound to the current activity.
		return new ClassifiedAdapter(getActivity());
	}

}
