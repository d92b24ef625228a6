/*
 * Shows search results for one of four module kinds (listings, deals, events, classifieds) as
 * markers on a child MapFragment, or as a list on request. The kind is either fixed by the
 * newInstance arguments or picked from a drop box that only offers modules whose tab link appears
 * in the stored Configuration. Searchable.search, map region changes and drop box picks all end in
 * redoSearch. redoSearch cancels any pending ClientRequest and builds a new one from
 * mBaseResultCls, mKeyword, mWhere and the visible bounds. mListener then redraws the markers and
 * the drop box label. A back stack entry in the child fragment manager marks list mode, and the
 * view mode button toggles between the map and a NearByListFragment built from the map's items.
 */
package com.garbetra.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garbetra.App;
import com.garbetra.Searchable;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.DealResult;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.fragment.map.MapFragment;
import com.garbetra.ui.widget.CustomDropBox;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.StringUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NearbyFragment extends Fragment
		implements MapFragment.OnVisibleRegionChangeListener, Searchable,
		CustomDropBox.OnItemSelectionListener, View.OnClickListener {

	/**
	 * Argument keys written together by newInstance; when the module key is absent, getModuleCls
	 * returns null and the fragment runs in multi-module mode with a drop box.
	 */
	public static final String ARG_MODULE_CLS = "moduleCls";
	public static final String ARG_MODULE_RESULT_CLS = "moduleResultCls";
	/**
	 * Shared by every instance and left whole; onCreate trims a copy of it for this fragment.
	 * Insertion order matters because the first remaining key of that copy becomes the default
	 * result class.
	 */
	private static final Map<Class<? extends BaseResult<? extends MapItem>>, Integer>
			mModuleMap;

	static {
		// Each value is a plural resource id that getModuleName looks up with the current
		// mBaseResultCls to name the module in labels.
		mModuleMap = Maps.newLinkedHashMap();
		mModuleMap.put(ListingResult.class, R.plurals.listing);
		mModuleMap.put(DealResult.class, R.plurals.deal);
		mModuleMap.put(EventResult.class, R.plurals.event);
		mModuleMap.put(ClassifiedResult.class, R.plurals.classified);
	}

	/**
	 * Latest request; it is cancelled before each new search and on pause, and handed to the list
	 * fragment by showAsList.
	 */
	private ClientRequest mRequest;
	private Class<? extends BaseResult<? extends MapItem>> mBaseResultCls =
			ListingResult.class;
	private Class<? extends Module> mModuleCls = Listing.class;
	/**
	 * Last response, kept even when it was not a success; showAsList does nothing until both this
	 * and mRequest are set.
	 */
	private BaseResult mResult;
	private String mKeyword;
	private String mWhere;
	/**
	 * When true, the next successful response zooms the map to all markers; every success, failure
	 * or cancel clears it again.
	 */
	private boolean mShowResultAfterSearch = false;
	private MapFragment mMapFragment;
	private CustomDropBox mDropBox;
	private Button mModeViewButton;
	/**
	 * Collections2.transform gives a view, so each contains call maps the tabs through getLink
	 * again.
	 */
	private Collection<String> mModulesAvailable;
	/**
	 * For each drop box position, the index of that option in the full find_map_modules array.
	 */
	private List<Integer> mOptionIndexes;

	/**
	 * Creates a fragment restricted to a single module.
	 *
	 * @param moduleCls is one of {@link com.garbetra.lib.api.client.model.MapItem} instances.
	 * @return an fragment instance.
	 */
	public static NearbyFragment newInstance(Class<? extends MapItem> moduleCls) {
		// Both arguments must form a known pair, so null is rejected up front.
		if (moduleCls == null) {
			throw new IllegalArgumentException("mapItem can not be null.");
		}

		Class<? extends BaseResult<? extends MapItem>> moduleResultCls;
		// Pairs the item class with its result class, e.g. Deal.class gives DealResult.class; any
		// other class is rejected.
		if (moduleCls.equals(Deal.class)) {
			moduleResultCls = DealResult.class;
		} else if (moduleCls.equals(Listing.class)) {
			moduleResultCls = ListingResult.class;
		} else if (moduleCls.equals(Classified.class)) {
			moduleResultCls = ClassifiedResult.class;
		} else if (moduleCls.equals(Event.class)) {
			moduleResultCls = EventResult.class;
		} else {
			throw new IllegalArgumentException("Unknown type of mapItem.");
		}

		Bundle args = new Bundle();
		args.putSerializable(ARG_MODULE_CLS, moduleCls);
		args.putSerializable(ARG_MODULE_RESULT_CLS, moduleResultCls);

		NearbyFragment f = new NearbyFragment();
		f.setArguments(args);
		return f;
	}

	@SuppressWarnings("unchecked")
	public Class<? extends Module> getModuleCls() {
		// Null when the fragment was created without arguments, which the rest of the class treats
		// as multi-module mode.
		return getArguments() != null
				? (Class<? extends Module>) getArguments().getSerializable(ARG_MODULE_CLS) : null;
	}

	@SuppressWarnings("unchecked")
	public Class<? extends BaseResult<? extends MapItem>> getBaseResultCls() {
		return getArguments() != null
				? (Class<? extends BaseResult<? extends MapItem>>) getArguments().getSerializable
				(ARG_MODULE_RESULT_CLS) : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConfigurationManager manager = ConfigurationManager.from(getActivity());
		Configuration configuration = manager.restore();
		// Works on a copy, so removals never touch the shared static map.
		Map<Class<? extends BaseResult<? extends MapItem>>, Integer> modules = Maps.newLinkedHashMap(mModuleMap);
		if (configuration.getTabs() != null) {
			mModulesAvailable = Collections2.transform(configuration.getTabs(), new Function<Tab,
					String>() {
				@Override
				public String apply(Tab input) {
					return input.getLink();
				}
			});

			// Result classes whose tab link is missing are dropped; if getTabs is null, all four
			// stay.
			if (!mModulesAvailable.contains("listings"))
				modules.remove(ListingResult.class);
			if (!mModulesAvailable.contains("deals"))
				modules.remove(DealResult.class);
			if (!mModulesAvailable.contains("classifieds"))
				modules.remove(ClassifiedResult.class);
			if (!mModulesAvailable.contains("events"))
				modules.remove(EventResult.class);
		}

		// Takes the first remaining key in insertion order, e.g. tabs "deals" and "events" give
		// DealResult. If none remain, the field keeps ListingResult.
		for (Class<? extends BaseResult<? extends MapItem>> result : modules.keySet()) {
			mBaseResultCls = result;
			break;
		}
		// A single-module instance always uses its argument classes, whatever tabs are configured.
		mBaseResultCls = getBaseResultCls() != null ? getBaseResultCls() : mBaseResultCls;
		mModuleCls = getModuleCls() != null ? getModuleCls() : mModuleCls;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);

		mModeViewButton = (Button) rootView.findViewById(R.id.viewMode);
		mModeViewButton.setOnClickListener(this);

		mDropBox = (CustomDropBox) rootView.findViewById(R.id.moduleSelection);
		// Stays "loading" until the first response replaces the label.
		mDropBox.setLabel(getString(R.string.loading));

		if (getModuleCls() == null) {
			mDropBox.setOnItemSelectionListener(this);
			String[] options = getResources().getStringArray(R.array.find_map_modules);
			List<String> moduleOptions = new ArrayList<>();

			// Indexes 0 to 3 of find_map_modules are taken as listings, deals, events and
			// classifieds, in that order.
			if (mModulesAvailable.contains("listings"))
				moduleOptions.add(options[0]);

			if (mModulesAvailable.contains("deals"))
				moduleOptions.add(options[1]);

			if (mModulesAvailable.contains("events"))
				moduleOptions.add(options[2]);

			if (mModulesAvailable.contains("classifieds"))
				moduleOptions.add(options[3]);

			// Positions in this list shrink when modules are missing; onItemSelected maps each
			// position back to its entry in the full order.
			mOptionIndexes = new ArrayList<>();
			// Example: only deals and classifieds available gives shown options [options[1],
			// options[3]] and mOptionIndexes [1, 3]. indexOf finds the first equal string, so the
			// array entries must be distinct.
			for (String option : moduleOptions) mOptionIndexes.add(Arrays.asList(options).indexOf(option));

			options = new String[moduleOptions.size()];
			moduleOptions.toArray(options);

			mDropBox.setItems(options, 0);
		} else {
			// Single-module mode: no selection listener, so onItemSelected is only reached in
			// multi-module mode.
			mDropBox.itIsOnlyLabel();
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reuse the existing map fragment or add a new one.
		mMapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag("map");
		if (mMapFragment == null) {
			mMapFragment = new MapFragment();
			getChildFragmentManager().beginTransaction()
					.add(R.id.dataContent, mMapFragment, "map").commit();
		}
		mMapFragment.setOnVisibleRegionChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRequest != null) mRequest.cancel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any exception from the removal is swallowed so view teardown continues.
		if (mMapFragment != null)
			try {
				getFragmentManager().beginTransaction().remove(mMapFragment).commit();
			} catch (Exception e) {
				// never mind...
			}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.nearby, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		boolean handled;
		switch (id) {
			case R.id.action_search:
				SearchFragment fragment;
				// The search screen gets the same available modules as choices, plus the current
				// mModuleCls; a single-module instance passes only its module.
				if (getModuleCls() == null) {
					ArrayList<SearchFragment.ModuleOpt> opts = new ArrayList<>();
					if (mModulesAvailable.contains("listings"))
						opts.add(new SearchFragment.ModuleOpt(getString(R.string.listings), Listing.class));
					if (mModulesAvailable.contains("deals"))
						opts.add(new SearchFragment.ModuleOpt(getString(R.string.deals), Deal.class));
					if (mModulesAvailable.contains("events"))
						opts.add(new SearchFragment.ModuleOpt(getString(R.string.events), Event.class));
					if (mModulesAvailable.contains("classifieds"))
						opts.add(new SearchFragment.ModuleOpt(getString(R.string.classifieds), Classified.class));
					fragment = SearchFragment.newInstance(mModuleCls, opts);
				} else {
					fragment = SearchFragment.newInstance(mModuleCls);
				}

				// Added to the back stack, so back returns to this fragment.
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container, fragment)
						.addToBackStack(null)
						.commit();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void redoSearch() {
		// Cancels the previous request so that only the newest one feeds mListener.
		if (mRequest != null) mRequest.cancel();

		// Before onResume has created the map, there is nothing to search against and the call
		// does nothing.
		if (mMapFragment != null) {
			ClientRequest.Builder builder = new ClientRequest.Builder(mBaseResultCls);

			// A where term switches to KEYWORD_WHERE and forces a zoom to the results; otherwise
			// the search is by map area.
			if (!TextUtils.isEmpty(mWhere)) {
				builder.searchBy(SearchBy.KEYWORD_WHERE).where(mWhere);
				mShowResultAfterSearch = true;
			} else {
				builder.searchBy(SearchBy.MAP);
			}

			if (!TextUtils.isEmpty(mKeyword)) builder.keyword(mKeyword);

			// When the map returns no bounds, the request is sent without them.
			LatLngBounds bounds = mMapFragment.getLatLngBounds();
			if (bounds != null) {
				builder.bounds(bounds.southwest.latitude, bounds.southwest.longitude,
						bounds.northeast.latitude, bounds.northeast.longitude);
			}

			mRequest = builder.create();
			mRequest.setRequestListener(mListener);
			mRequest.asyncGet();

			// Quantity 2 selects the plural form of the module name for the loading label.
			mDropBox.setLabel(getString(R.string.loading_module,
						getModuleName(2).toLowerCase(Locale.getDefault())));

			// Disabled until a success with at least one result turns it back on.
			mModeViewButton.setEnabled(false);

			showAsMap();
			// In map draw mode results are always zoomed to.
			if (mMapFragment.isMapDraw()) mShowResultAfterSearch = true;
		}
	}

	private String getModuleName(int quantity) {
		// charAt(0) requires a non-empty plural string; only the first character is upper-cased.
		String plural = (String) StringUtil.plural(getActivity(),
				mModuleMap.get(mBaseResultCls),
				quantity);
		String firstLetter = String.valueOf(plural.charAt(0));
		return new StringBuilder(plural)
				.replace(0, 1, firstLetter.toUpperCase()).toString();
	}

	private void showErrorMessage(CharSequence msg) {
		new AlertDialog.Builder(getActivity())
				.setMessage(msg)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	@Override
	public void search(String keyword, String where,
						   Class<? extends Module> moduleCls) {
		// Zoom follows a non-empty keyword here; redoSearch also sets it when a where term is
		// present.
		mShowResultAfterSearch = !TextUtils.isEmpty(keyword);
		mKeyword = keyword;
		mWhere = where;
		mModuleCls = moduleCls;

		Tracker t = App.getGaTracker();
		// A screen name is set only when a term is present; the hit is sent either way and the
		// name is cleared afterwards so later hits do not carry it.
		if (!TextUtils.isEmpty(mKeyword) || !TextUtils.isEmpty(mWhere)) {
			if (!TextUtils.isEmpty(mKeyword) && !TextUtils.isEmpty(mWhere)) {
				t.setScreenName("[Android][Map] Results - Keyword: " + mKeyword + " in Where: " +
						mWhere);
			} else if (!TextUtils.isEmpty(mKeyword)) {
				t.setScreenName("[Android][Map] Results - Keyword: " + mKeyword);
			} else {
				t.setScreenName("[Android][Map] Results - Where: " + mWhere);
			}
		}
		t.send(new HitBuilders.AppViewBuilder().build());
		t.setScreenName(null);

		// Only these four classes change mBaseResultCls; any other value keeps the previous result
		// class.
		if (Listing.class.equals(moduleCls)) mBaseResultCls = ListingResult.class;
		if (Deal.class.equals(moduleCls)) mBaseResultCls = DealResult.class;
		if (Event.class.equals(moduleCls)) mBaseResultCls = EventResult.class;
		if (Classified.class.equals(moduleCls)) mBaseResultCls = ClassifiedResult.class;

		redoSearch();
	}

	@Override
	public void onVisibleRegionChanged() {
		// Every region change re-queries, and redoSearch cancels the request still in flight.
		redoSearch();
	}

	@Override
	public void onItemSelected(int position) {
		// The shown position is mapped to the full four-entry order of find_map_modules; any
		// unknown position falls back to listings.
		switch (mOptionIndexes.get(position)) {
			case 1:
				mBaseResultCls = DealResult.class;
				mModuleCls = Deal.class;
				break;
			case 2:
				mBaseResultCls = EventResult.class;
				mModuleCls = Event.class;
				break;
			case 3:
				mBaseResultCls = ClassifiedResult.class;
				mModuleCls = Classified.class;
				break;
			case 0:
			default:
				mBaseResultCls = ListingResult.class;
				mModuleCls = Listing.class;
				break;
		}

		redoSearch();
	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onSuccess(BaseResult result) {
			// Stored before the success check, so showAsList can use even a failed result.
			mResult = result;
			// Markers are cleared before the success check, so a failed response leaves the map
			// empty.
			mMapFragment.removeAllMarkers();
			if (result.isSuccess()) {
				mModeViewButton.setEnabled(result.getTotalResults() > 0);

				List items = result.getResults();
				if (items != null && !items.isEmpty()) {
					for (Object item : items) {
						// Entries that are not MapItem are skipped.
						if (item instanceof MapItem) {
							mMapFragment.addMarker((MapItem) item);
						}
					}

					if (mShowResultAfterSearch) mMapFragment.showAllMarkers();
				}

				final int totalResults = result.getTotalResults();
				boolean isMapDraw = mMapFragment.isMapDraw();
				boolean hasNoItemsInDraw = mMapFragment.getItems().size() == 0;

				// Outside draw mode the count is shown, e.g. 12 results gives "12 " plus the
				// plural for 12. In draw mode the count is left out, except "0 " when the map
				// holds no items.
				String labelParam = (isMapDraw ? (hasNoItemsInDraw ? "0 " : "") : totalResults + " ")
						+ getModuleName(totalResults);
				String msg = getString(R.string.N_module_found_in_this_area, labelParam);
				mDropBox.setLabel(msg);
			} else {
				showErrorMessage(result.getMessage());
			}
			// The where term applies to one search only; later region changes search by MAP again.
			mWhere = null;
			mShowResultAfterSearch = false;
		}

		@Override
		public void onFail(Throwable throwable) {
			// mWhere is kept here, so the next redoSearch repeats the where search.
			showErrorMessage(getString(R.string.something_wrong_happened_try_again_later));
			mShowResultAfterSearch = false;
		}

		@Override
		public void onCancel() {
			mShowResultAfterSearch = false;
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.viewMode:
				toggleShowMode();
				break;
		}
	}

	private void toggleShowMode() {
		if (isListMode()) {
			showAsMap();
		} else {
			showAsList();
		}
	}

	private void showAsMap() {
		// Popping the list entry brings the map back.
		if (isListMode()) getChildFragmentManager().popBackStack();
	}

	private void showAsList() {
		// Without a response and request there is nothing to list.
		if (mResult == null || mRequest == null) return;

		Fragment fragment = getChildFragmentManager().findFragmentByTag("list");
		// Drops a stale list before building a fresh one.
		if (fragment != null) getChildFragmentManager().beginTransaction().remove(fragment).commit();

		// The list gets the map's current items, the request, the map and the last result.
		NearByListFragment f = NearByListFragment.newInstance(mMapFragment.getItems());
		f.setClientRequest(mRequest);
		f.setMapFragment(mMapFragment);
		f.setResult(mResult);

		// The back stack entry is what makes isListMode true; popBackStack in showAsMap undoes it.
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.dataContent, f, "list")
				.addToBackStack(null)
				.commit();
	}

	private boolean isListMode() {
		// Any child back stack entry counts as list mode.
		return getChildFragmentManager().getBackStackEntryCount() > 0;
	}

	/**
	 * Needs mModeViewButton, which exists only after onCreateView.
	 */
	public void setModeListLabel(int stringResId) {
		mModeViewButton.setText(stringResId);
	}

}
