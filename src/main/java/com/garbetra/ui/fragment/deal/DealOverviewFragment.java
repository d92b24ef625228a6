/*
 * Shows one deal passed in the arguments and lets a logged-in user redeem it. onViewCreated fills
 * the layout through setupViews, which also stores the deal in mDeal for the share menu item and
 * the redeem flow. Redeeming runs confirmRedeem, which either asks for confirmation or, for a
 * logged-out user, opens login and continues in onActivityResult; both paths end in redeem. That
 * method posts the request and shows a blocking progress dialog that mRedeemListener dismisses. On
 * success the local deal loses one remaining count and gains the returned code, and setupViews
 * runs again to swap the redeem button for the code box.
 */
package com.garbetra.ui.fragment.deal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.DealRedeem;
import com.garbetra.lib.api.client.model.DealRedeemResult;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.util.AccountManager;
import com.garbetra.util.IntentUtil;
import com.garbetra.util.StringUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.Locale;

public class DealOverviewFragment extends Fragment {

	public static final String ARG_DEAL = "arg:deal";

	/**
	 * Null until setupViews runs; onPrepareOptionsMenu gives the share item an intent and shows it
	 * only once this is set.
	 */
	private Deal mDeal;

	private AccountManager mAccountManager;
	private ProgressDialog mRedeemProgress;

	/**
	 * Reads the deal from the arguments on each call and returns null when no arguments were set.
	 */
	public Deal getDeal() {
		return getArguments() != null ? (Deal) getArguments().getParcelable(ARG_DEAL) : null;
	}

	public static DealOverviewFragment newInstance(Deal deal) {

		Bundle args = new Bundle();
		args.putParcelable(ARG_DEAL, deal);

		DealOverviewFragment f = new DealOverviewFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onStart() {
		super.onStart();

		Tracker t = App.getGaTracker();
		// Needs the ARG_DEAL argument, since getDeal() is not null-checked here.
		t.setScreenName("[Android][Deal] Detail - [" + getDeal().getTitle() + "]");
		t.send(new HitBuilders.AppViewBuilder().build());
		t.setScreenName(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccountManager = AccountManager.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_deal_overview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getDeal() != null) {
			setupViews(getDeal());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets this fragment add the share item through onCreateOptionsMenu and
		// onPrepareOptionsMenu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (mDeal != null) {
			MenuItem item = menu.findItem(R.id.action_share);
			// The share text is the title, a space and the deal's friendly URL.
			item.setIntent(IntentUtil.buildShare(mDeal.getTitle() + " " + mDeal.getFriendlyUrl()));
			item.setVisible(true);
		}
	}

	private void setupViews(final Deal deal) {
		if (deal != null) {

			mDeal = deal;

			if (getActivity() != null) {
				// Invalidates the menu so onPrepareOptionsMenu runs again now that mDeal is set
				// and can fill in the share item.
				getActivity().supportInvalidateOptionsMenu();
			}

			AQuery aq = new AQuery(getView());

			// Only a valid URL is loaded and makes the image open the gallery; otherwise the image
			// placeholder is hidden.
			if (URLUtil.isValidUrl(deal.getImageUrl())) {
				aq.id(R.id.image).image(deal.getImageUrl(), App.imageOpts).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						IntentUtil.openGallery(getActivity(), deal.getTitle(), deal.getGallery());
					}
				});
			} else {
				aq.id(R.id.imagePlace).gone();
			}

			ArrayList<Photo> gallery = deal.getGallery();
			// The count is an empty string when the gallery is null or empty, and AQuery's second
			// text() argument hides a view whose text is empty.
			aq.id(R.id.imageCount).text(gallery != null && !gallery.isEmpty() ? "" + gallery.size() : "", true);
			aq.id(R.id.title).text(deal.getTitle());
			// The deal value is rounded to a whole number, so 19.6 shows as 20.
			aq.id(R.id.price).text(String.format(Locale.getDefault(), "%d", Math.round(deal.getDealValue())));
			aq.id(R.id.remaing).text(StringUtil.plural(getActivity(), R.plurals.deals_remain, deal.getRemaining()));
			aq.id(R.id.description).text(deal.getDescription(), true);
			aq.id(R.id.expires).text(StringUtil.expires(getActivity(), deal.getEndDate()), true);
			aq.id(R.id.terms).text(deal.getConditions());
			aq.id(R.id.savings).text(getString(R.string.deal_discount_nl_savings, deal.getDiscount()));
			aq.id(R.id.redeem).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmRedeem();
				}
			});

			// With no redeem code the deal can still be redeemed, so the button shows and the code
			// box is hidden; once a code exists, the code and a share button take their place.
			if (TextUtils.isEmpty(deal.getRedeemCode())) {
				aq.id(R.id.redeemBox).gone();
				aq.id(R.id.redeem).visible();
			} else {
				aq.id(R.id.redeemCode).text(deal.getRedeemCode());
				aq.id(R.id.redeemBox).visible();
				aq.id(R.id.redeem).gone();
				// Bound by method name, so showPopupShare must stay public and take a single View.
				aq.id(R.id.shareBtn).clicked(this, "showPopupShare");
			}

			// The description and coupon section is hidden only when both the description and the
			// redeem code are empty.
			if (TextUtils.isEmpty(deal.getDescription()) && TextUtils.isEmpty(deal.getRedeemCode())) {
				aq.id(R.id.dealDescriptionCupom).gone();
			} else {
				aq.id(R.id.dealDescriptionCupom).visible();
			}

			FavoriteCheckBox favoriteCheckBox = (FavoriteCheckBox) aq.id(R.id.favorite).getCheckBox();
			favoriteCheckBox.init(deal);

		}
	}

	private void confirmRedeem() {

		// A logged-out user goes to login with request code 529, and on RESULT_OK onActivityResult
		// calls redeem without showing the confirm dialog.
		if (mAccountManager.isLoggedIn()) {

			new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_redeem_this_deal)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							redeem();
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();

		} else {
			Intent i = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(i, 529);
		}

	}

	private void redeem() {

		// Checked again because onActivityResult reaches this without passing through
		// confirmRedeem.
		if (mAccountManager.isLoggedIn()) {
			Account account = mAccountManager.getAccount();
			ClientRequest request = new ClientRequest.Builder(DealRedeemResult.class, account, mDeal.getId()).create();
			request.setRequestListener(mRedeemListener);
			request.asyncPost();
			// An indeterminate, non-cancelable dialog; each of the three listener callbacks
			// dismisses it.
			mRedeemProgress = ProgressDialog.show(getActivity(), null, getString(R.string.redeeming_deal), true, false);
		}

	}

	/**
	 * Held as a field so its callbacks work on this fragment's mRedeemProgress and mDeal.
	 */
	private final RequestListener<DealRedeemResult> mRedeemListener = new RequestListener<DealRedeemResult>() {

		@Override
		public void onSuccess(DealRedeemResult result) {

			mRedeemProgress.dismiss();

			if (result.isSuccess()) {
				DealRedeem redeem = result.getResult();
				// The remaining count is lowered locally instead of reloading the deal, and
				// setupViews then redraws the count and shows the new code.
				mDeal.setRemaining(mDeal.getRemaining() - 1);
				mDeal.setRedeemCode(redeem.getRedeemCode());
				setupViews(mDeal);
			} else {
				// error
				showMessage(getString(R.string.something_wrong_happened_try_again_later));
			}

		}

		@Override
		public void onFail(Throwable throwable) {
			mRedeemProgress.dismiss();
			showMessage(getString(R.string.something_wrong_happened_try_again_later));
		}

		@Override
		public void onCancel() {
			mRedeemProgress.dismiss();
		}

	};

	public void showPopupShare(View view) {
		// Shares the title and redeem code on separate lines; the share button is wired only when
		// a code exists.
		Intent intent = IntentUtil.buildShare(mDeal.getTitle() + "\n" + mDeal.getRedeemCode());
		startActivity(intent);
	}

	private void showMessage(CharSequence msg) {
		new AlertDialog.Builder(getActivity())
				.setMessage(msg)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 529 is the request code confirmRedeem uses when it opens the login screen.
		if (requestCode == 529 && resultCode == Activity.RESULT_OK) {
			redeem();
		}
	}

}
