/*
 * Retry screen whose single button forwards a tap to the host activity through
 * OnRetryClickListener. The listener is taken in onAttach, before the view exists, and the click
 * handler reads it at tap time.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.tasmanianfoodguide.R;

/**
 * Shown over the splash when the server can't be reached; its button asks the host to try again.
 */
public class NoInternetErroFragment extends Fragment {

	public static interface OnRetryClickListener {
		public void onRetryClicked();
	}

	private OnRetryClickListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the host activity is checked for the interface; a parent fragment is never
		// consulted.
		if (activity instanceof OnRetryClickListener) {
			mListener = (OnRetryClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_no_internet, container, false);
		new AQuery(rootView).id(R.id.retryButton).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the field when tapped, so it uses whatever activity the fragment was last
				// attached to.
				mListener.onRetryClicked();
			}
		});
		return rootView;
	}
}
