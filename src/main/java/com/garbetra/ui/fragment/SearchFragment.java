/*
 * Provides a search editor with keyword and location fields and an optional picker for which
 * module to search. While it is shown, it hides the host's visible menu items and replaces the
 * action bar with a custom Done/Cancel view, and onPause puts the action bar back. The module
 * class and the optional list of ModuleOpt choices arrive through the fragment arguments, and
 * onCreateView preselects the option whose class matches. Done passes keyword, location and the
 * chosen class to the host's OnEditSearchListener, and Cancel only notifies it; either one then
 * pops the back stack.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.OnEditSearchListener;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.RootActivity;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment implements View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Builds a fragment with no options, so no picker dialog is created and the module row stays
	 * hidden.
	 */
	public static SearchFragment newInstance(
			Class<? extends Module> moduleCls) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_MODULE_CLASS, moduleCls);
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Options travel as a parcelable ArrayList, which is why ModuleOpt implements Parcelable.
	 */
	public static SearchFragment newInstance(
			Class<? extends Module> moduleCls,
			ArrayList<ModuleOpt> moduleOpts) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_MODULE_CLASS, moduleCls);
		args.putParcelableArrayList(ARG_MODULE_OPTS, moduleOpts);
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static final String ARG_MODULE_CLASS = "arg:module:class";
	public static final String ARG_MODULE_OPTS = "arg:module:opts";
	// private
	private OnEditSearchListener mListener;
	private EditText mKeyword, mLocation;
	private View actionBarButtons;
	/**
	 * Menu items that were visible when the options menu was built and that this fragment hid.
	 */
	private List<MenuItem> mVisibleItems = Lists.newArrayList();
	/**
	 * Null until an option matches the module class or the user picks one; onDone then falls back
	 * to the argument class.
	 */
	private ModuleOpt mModuleSelected;
	/**
	 * Null when no non-empty option list was given.
	 */
	private AlertDialog mModuleOptsDialog;
	/**
	 * Null when the host is not a RootActivity, in which case the drawer indicator is left alone.
	 */
	private RootActivity mRootActivity;

	public Class<? extends Module> getModuleClass() {
		// Returns null when the fragment has no arguments, for example one created without
		// newInstance.
		return getArguments() != null ? (Class<? extends Module>) getArguments()
				.getSerializable(ARG_MODULE_CLASS) : null;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ModuleOpt> getModuleOpts() {
		return getArguments() != null ? getArguments()
				.getParcelableArrayList(ARG_MODULE_OPTS) : null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnEditSearchListener) {
			mListener = (OnEditSearchListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() instanceof RootActivity) {
			mRootActivity = (RootActivity) getActivity();
		}

		// The picker dialog is built only for a non-empty option list; onViewCreated shows the
		// picker row only when the dialog exists.
		final ArrayList<ModuleOpt> opts = getModuleOpts();
		if (opts != null && !opts.isEmpty()) {
			// Labels keep the order of opts, so the dialog's which index maps straight back to the
			// chosen option.
			String[] labels = new String[opts.size()];
			for (int i = 0; i < opts.size(); i++)
				labels[i] = opts.get(i).label;
			mModuleOptsDialog = new AlertDialog.Builder(getActivity())
					.setItems(labels, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mModuleSelected = opts.get(which);
							new AQuery(SearchFragment.this.getView()).id(
									R.id.module).text(mModuleSelected.label);
							dialog.dismiss();
						}
					}).setCancelable(true).setNegativeButton(R.string.cancel, null)
					.create();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating against a throwaway LinearLayout with attachToRoot false gives the custom
		// action bar view layout params without attaching it anywhere.
		actionBarButtons = inflater.inflate(
				R.layout.edit_search_custom_actionbar, new LinearLayout(
						getActivity()), false);
		actionBarButtons.findViewById(R.id.action_done).setOnClickListener(this);
		actionBarButtons.findViewById(R.id.action_cancel).setOnClickListener(this);

		View rootView = inflater.inflate(R.layout.fragment_search, container,
				false);

		mKeyword = (EditText) rootView.findViewById(R.id.keyword);
		mLocation = (EditText) rootView.findViewById(R.id.location);

		// Articles and blog posts search by keyword only, so the location field is hidden and the
		// keyword field carries the Search action; otherwise the Search action is on location, the
		// last field.
		if (Article.class.equals(getModuleClass())
				|| BlogPost.class.equals(getModuleClass())) {
			mLocation.setVisibility(View.GONE);
			mKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mKeyword.setOnEditorActionListener(this);
		} else {
			mLocation.setOnEditorActionListener(this);
			mLocation.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		}

		// Preselects the first option whose class equals the argument class; with options for A
		// and B and module class B, B is selected and its label is shown.
		if (getModuleOpts() != null)
			for (ModuleOpt opt : getModuleOpts()) {
				if (opt.moduleCls.equals(getModuleClass())) {
					mModuleSelected = opt;
					break;
				}
			}
		if (mModuleSelected != null) {
			new AQuery(rootView).id(R.id.module).text(mModuleSelected.label);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mKeyword.requestFocus();
		softInput(mKeyword, true);

		// The module row becomes visible and clickable only when there is a picker dialog; its
		// clicks go to onClick under the moduleSelection id.
		if (mModuleOptsDialog != null) {
			new AQuery(view).id(R.id.moduleSelection).visible()
					.clicked(this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu would not be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Hides every visible item and records it; with three items of which two are visible,
		// those two are hidden and stored in mVisibleItems.
		if (menu.hasVisibleItems()) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					mVisibleItems.add(item);
					item.setVisible(false);
				}
			}
		}
		showSearchContextActionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause restores the host's action bar, so the search buttons are put back on return.
		showSearchContextActionBar();
	}

	@Override
	public void onPause() {
		// Hides the keyboard using whichever view in the fragment currently holds focus.
		softInput(getView().findFocus(), false);
		restoreActionBar();
		super.onPause();
	}

	/**
	 * Turns off home, up and the drawer indicator so that only the Done/Cancel custom view shows.
	 */
	private void showSearchContextActionBar() {
		if (mRootActivity != null)
			mRootActivity.setDrawerIndicatorEnabled(false);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarButtons);
	}

	/**
	 * Sets home, up and title to fixed values rather than to the state held before the search view
	 * was shown.
	 */
	private void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);

		if (mRootActivity != null)
			mRootActivity.setDrawerIndicatorEnabled(true);
	}

	/**
	 * The host must be an ActionBarActivity, or this cast throws.
	 */
	private ActionBar getActionBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onClick(View v) {
		// Any id other than done or moduleSelection is handled as a cancel.
		switch (v.getId()) {
		case R.id.action_done:
			onDone();
			break;
		case R.id.moduleSelection:
			mModuleOptsDialog.show();
			break;
		case R.id.action_cancel:
		default:
			onCancel();
		}
	}

	/**
	 * Does nothing when no listener is attached, and then the fragment stays on screen.
	 */
	private void onDone() {
		if (mListener != null) {
			String keyword = mKeyword.getText().toString();
			String location = mLocation.getText().toString();
			mListener.onDone(keyword, location,
					mModuleSelected != null ? mModuleSelected.moduleCls
							: getModuleClass());
			getFragmentManager().popBackStack();
		}
	}

	private void onCancel() {
		if (mListener != null) {
			mListener.onCancel();
			getFragmentManager().popBackStack();
		}
	}

	private void softInput(View view, boolean show) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// SHOW_IMPLICIT asks for the keyboard as a request that was not made explicitly by the
			// user.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only the Search action submits; returning false lets the editor still run its own
		// handling of the action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			onDone();
		}
		return false;
	}

	/**
	 * Pairs a label shown in the picker with the module class that is searched when that option is
	 * chosen.
	 */
	public static class ModuleOpt implements Parcelable {

		String label;
		Class<? extends Module> moduleCls;

		public ModuleOpt(String label, Class<? extends Module> moduleCls) {
			this.label = label;
			this.moduleCls = moduleCls;
		}

		/**
		 * Reads in the same order writeToParcel writes, label first and then the class.
		 */
		private ModuleOpt(Parcel in) {
			this.label = in.readString();
			this.moduleCls = (Class<? extends Module>) in.readSerializable();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(label);
			out.writeSerializable(moduleCls);
		}

		/**
		 * Needed so that Bundle.getParcelableArrayList can rebuild ModuleOpt instances from a
		 * Parcel.
		 */
		public static Parcelable.Creator<ModuleOpt> CREATOR = new Parcelable.Creator<ModuleOpt>() {
			public ModuleOpt createFromParcel(Parcel in) {
				return new ModuleOpt(in);
			}

			public ModuleOpt[] newArray(int size) {
				return new ModuleOpt[size];
			}
		};
	}
}
