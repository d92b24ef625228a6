/*
 * Loads the item's check-ins through one GET request that is kept for the activity's lifetime, and
 * the activity itself receives its callbacks. Each check-in is sent by a new POST request built
 * per tap, and mAddListener receives its callbacks. The module type and item id are read once in
 * onCreate and used by both requests. After a successful post the tip is cleared and the same GET
 * request runs again to refresh the list. The submit button is disabled and a progress dialog is
 * shown while a post is running.
 */
package com.garbetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.CheckInModule;
import com.garbetra.lib.api.client.model.AddCheckInResult;
import com.garbetra.lib.api.client.model.CheckIn;
import com.garbetra.lib.api.client.model.CheckInResult;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.adapter.CheckInAdapter;
import com.garbetra.util.AccountManager;
import com.garbetra.util.EmptyViewHandle;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * Lists who checked in at the listing or event given in the "module" extra, and checks the user in
 * with a quick tip. A user who is not logged in is sent to the login screen first.
 */
public class CheckInActivity extends BaseActivity implements RequestListener<CheckInResult> {

	public static final String EXTRA_MODULE = "module";
	/**
	 * Matched in onActivityResult so that only a result from the login screen started by onCheckIn
	 * leads to a post.
	 */
	private static final int REQUEST_LOGIN = 1366;

	/**
	 * Final and only cleared and refilled, never replaced, so the instance passed to
	 * CheckInAdapter in onCreate is the one onSuccess updates before notifyDataSetChanged.
	 */
	private final List<CheckIn> mCheckIns = Lists.newArrayList();
	private CheckInAdapter mAdapter;
	private EmptyViewHandle mHandler;
	private ClientRequest mRequest;
	/**
	 * Set once in onCreate; with mItemId it addresses both the list request and every check-in
	 * post.
	 */
	private CheckInModule mModule;
	private long mItemId;
	private EditText mQuickTipView;
	private Button mSubmitButton;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin);
		setupFinishOnUp();
		setTitle(R.string.checkin_title);

		// Only the listing and event screens open this one.
		Module module = getIntent().getParcelableExtra(EXTRA_MODULE);
		// Any module that is not an Event is treated as a listing, e.g. a Listing parcel gives
		// CheckInModule.LISTING.
		mModule = (module instanceof Event) ? CheckInModule.EVENT : CheckInModule.LISTING;
		mItemId = module.getId();

		ListView listView = (ListView) findViewById(R.id.listView);
		View emptyView = getLayoutInflater().inflate(R.layout.custom_empty_view,
				(ViewGroup) listView.getParent(), false);
		((ImageView) emptyView.findViewById(R.id.image)).setImageResource(R.drawable.ic_no_comments);
		((TextView) emptyView.findViewById(R.id.text)).setText(R.string.checkin_empty);
		// loadCheckIns calls displayProgressView on it, and both list callbacks call
		// displayEmptyView whatever the outcome.
		mHandler = new EmptyViewHandle(listView, emptyView);
		mAdapter = new CheckInAdapter(this, mCheckIns);
		listView.setAdapter(mAdapter);

		mQuickTipView = (EditText) findViewById(R.id.checkinQuickTip);
		mSubmitButton = (Button) findViewById(R.id.checkinSubmit);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCheckIn();
			}
		});

		// Built once and reused by every loadCheckIns call, including the reload after a
		// successful post.
		mRequest = new ClientRequest.Builder(CheckInResult.class, mModule, mItemId).create();
		mRequest.setRequestListener(this);
		loadCheckIns();
	}

	@Override
	protected void onDestroy() {
		// Only the list request is cancelled here; a post in flight is cancelled only through its
		// progress dialog.
		mRequest.cancel();
		super.onDestroy();
	}

	private void loadCheckIns() {
		mHandler.displayProgressView();
		mRequest.asyncGet();
	}

	/**
	 * A logged-in user posts at once; otherwise the post waits until the login screen returns
	 * RESULT_OK.
	 */
	private void onCheckIn() {
		if (AccountManager.from(this).isLoggedIn()) {
			postCheckIn();
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check-in the user asked for is sent once the login succeeded.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			postCheckIn();
		}
	}

	private void postCheckIn() {
		// A new request for each post carries the module, item id, current account and the tip
		// exactly as typed, which may be empty; it is final so that the dialog's cancel listener
		// can reach it.
		final ClientRequest request = new ClientRequest.Builder(AddCheckInResult.class, mModule,
				mItemId, AccountManager.from(this).getAccount(),
				mQuickTipView.getText().toString()).create();
		request.setRequestListener(mAddListener);
		request.asyncPost();
		// Stays disabled until a success, fail or cancel callback of mAddListener enables it
		// again, so a second post cannot start while one is running.
		mSubmitButton.setEnabled(false);
		// Indeterminate and cancelable; cancelling it calls cancel on this post's request, and
		// mAddListener.onCancel resets the button and dialog.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.checkin_posting),
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						request.cancel();
					}
				});
	}

	@Override
	public void onSuccess(CheckInResult result) {
		// Runs first on every success so that the progress view goes away even when the list is
		// left unchanged.
		mHandler.displayEmptyView();
		// A rejected or empty result keeps the check-ins already shown; e.g. a reload whose
		// isSuccess is false leaves the old list in place.
		if (result.isSuccess() && result.getResults() != null) {
			mCheckIns.clear();
			mCheckIns.addAll(result.getResults());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFail(Throwable throwable) {
		mHandler.displayEmptyView();
		showDialog(getString(R.string.something_wrong_happened_try_again_later));
	}

	@Override
	public void onCancel() {
	}

	private void showDialog(String msg) {
		new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Handles the check-in POST only; each callback enables the submit button again and dismisses
	 * the progress dialog.
	 */
	private final RequestListener<AddCheckInResult> mAddListener = new RequestListener<AddCheckInResult>() {
		@Override
		public void onSuccess(AddCheckInResult result) {
			mSubmitButton.setEnabled(true);
			mProgressDialog.dismiss();
			if (result.isSuccess()) {
				Toast.makeText(CheckInActivity.this, R.string.checkin_done, Toast.LENGTH_SHORT).show();
				mQuickTipView.setText(null);
				// The list is read again so that the new check-in shows with the others.
				loadCheckIns();
			} else {
				// Shows the server's own message for a rejected check-in; the typed tip is kept so
				// that it can be sent again.
				showDialog(result.getMessage());
			}
		}

		@Override
		public void onFail(Throwable throwable) {
			mSubmitButton.setEnabled(true);
			mProgressDialog.dismiss();
			showDialog(getString(R.string.something_wrong_happened_try_again_later));
		}

		@Override
		public void onCancel() {
			mSubmitButton.setEnabled(true);
			mProgressDialog.dismiss();
			Toast.makeText(CheckInActivity.this, R.string.operation_cancelled, Toast.LENGTH_SHORT).show();
		}
	};
}
