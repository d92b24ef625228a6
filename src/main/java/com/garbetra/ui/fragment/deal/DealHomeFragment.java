/*
 * Shows up to five featured deals in a staggered grid, topped by a header with "find near me" and
 * "browse by category" buttons. onCreateView builds the grid, a separate empty view and the
 * header, and onViewCreated wraps grid and empty view in an EmptyViewHandle before starting the
 * request with a progress view. The request reports back to this fragment as its RequestListener:
 * a non-empty result attaches the header and adapter and fills them, while an empty or failed
 * result shows the empty view. Item taps are handed to the host activity when it implements
 * OnModuleSelectionListener.
 */
package com.garbetra.ui.fragment.deal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.DealResult;
import com.garbetra.ui.activity.NearbyActivity;
import com.garbetra.ui.activity.deal.DealCategoryActivity;
import com.garbetra.ui.adapter.deal.DealHomeAdapter;
import com.garbetra.util.EmptyViewHandle;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

import java.util.List;

public class DealHomeFragment extends Fragment implements RequestListener<DealResult>, AdapterView.OnItemClickListener {

	private DealHomeAdapter mAdapter;

	private EmptyViewHandle mEmptyHandle;

	private StaggeredGridView mGridView;
	private View mEmptyView;
	private View mHeader;
	/**
	 * Set only in onAttach when the host activity implements the interface; if it stays null, item
	 * taps are ignored.
	 */
	private OnModuleSelectionListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnModuleSelectionListener) {
			mListener = (OnModuleSelectionListener) activity;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Tracker t = App.getGaTracker();
		t.setScreenName("[Android][Deal] Home");
		t.send(new HitBuilders.AppViewBuilder().build());
		// The screen name is cleared after the view hit is sent so later hits on the shared
		// tracker are not tagged with this screen.
		t.setScreenName(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_deal_home, container, false);

		mGridView = (StaggeredGridView) rootView.findViewById(R.id.gridView);
		// Inflated without a parent; onViewCreated pairs it with the grid through EmptyViewHandle.
		mEmptyView = inflater.inflate(R.layout.custom_empty_view, null);

		((ImageView) mEmptyView.findViewById(R.id.image)).setImageResource(R.drawable.ic_deals_off);

		mAdapter = new DealHomeAdapter(getActivity());
		// Inflated against the grid for its layout params but not attached; it becomes a header
		// only once a non-empty result arrives.
		mHeader = inflater.inflate(R.layout.featured_header_deal_view, mGridView, false);

		AQuery aq = new AQuery(mHeader);
		// AQuery's clicked(handler, name) looks the method up by name, so onFindNearMe and
		// onBrowseByCategory must stay public and take a single View.
		aq.id(android.R.id.text1).clicked(this, "onFindNearMe");
		aq.id(android.R.id.text2).clicked(this, "onBrowseByCategory");

		mGridView.setDrawSelectorOnTop(true);
		mGridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Built here, where mGridView and mEmptyView already exist, and before loadData, which
		// needs it to show the progress view.
		mEmptyHandle = new EmptyViewHandle(mGridView, mEmptyView);
		loadData();
	}

	private void loadData() {
		// Asks only for featured deals, at most five of them.
		ClientRequest request = new ClientRequest.Builder(DealResult.class)
				.featured(true)
				.limit(5)
				.create();
		request.setRequestListener(this);
		request.asyncGet();
		// The progress view shows while the async request runs; onSuccess or onFail replaces it
		// with the grid or the empty view.
		mEmptyHandle.displayProgressView();
	}

	@Override
	public void onSuccess(DealResult result) {
		List<Deal> deals = result.getResults();
		if (deals == null || deals.isEmpty()) {
			mEmptyHandle.displayEmptyView();
		} else {
			// Header and adapter are attached only on a non-empty result, so an empty or failed
			// load never shows the header buttons.
			mGridView.addHeaderView(mHeader, null, true);
			mGridView.setAdapter(mAdapter);
			mAdapter.addAll(deals);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(Throwable throwable) {
		mEmptyHandle.displayEmptyView();
	}

	@Override
	public void onCancel() {
		// nop
	}

	public void onFindNearMe(View view) {
		Intent intent = new Intent(getActivity(), NearbyActivity.class);
		intent.putExtra("title", getString(R.string.deals_nearby));
		intent.putExtra("module", Deal.class);
		startActivity(intent);
	}

	public void onBrowseByCategory(View view) {
		Intent i = new Intent(getActivity(), DealCategoryActivity.class);
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (mListener != null) {
			// Grid positions count the header rows, so they are subtracted to get the adapter
			// index; with one header, a tap at position 1 is deal 0.
			int headerSize = mGridView.getHeaderViewsCount();
			position -= headerSize;
			Deal deal = mAdapter.getItem(position);
			mListener.onModuleSelected(position, deal);
		}
	}

}
