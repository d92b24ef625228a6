/*
 * Shows a form for writing a review of one item, sends it to the server, and closes the host
 * activity once the review is accepted. The target comes from fragment arguments set by
 * newInstance. onCreate loads the account manager and the saved configuration, onCreateView binds
 * the fields, and onViewCreated fills in and locks the name and email of a logged-in user. A
 * submit tap runs addReview, which disables the form, posts the request and shows a cancelable
 * progress dialog; the request listener then restores the form and reports the outcome.
 */
package com.garbetra.ui.fragment.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.constant.SocialSetting;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.AddReviewResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.util.AccountManager;
import com.garbetra.util.ConfigurationManager;
import com.tasmanianfoodguide.R;

public class ReviewFormFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_REVIEW_MODULE = "reviewModule";
    private static final String ARG_MODULE_ID = "moduleId";

    /**
     * The values go into the argument bundle rather than into fields, so they are still there when
     * the system recreates the fragment.
     */
    public static ReviewFormFragment newInstance(
            ReviewModule reviewModule, long moduleId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REVIEW_MODULE, reviewModule);
        args.putLong(ARG_MODULE_ID, moduleId);
        ReviewFormFragment f = new ReviewFormFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Returns null when no arguments were set; getModuleId likewise falls back to 0.
     */
    public ReviewModule getReviewModule() {
        return getArguments() != null ?
                (ReviewModule) getArguments().getSerializable(ARG_REVIEW_MODULE) : null;
    }

    public long getModuleId() {
        return getArguments() != null ?
                getArguments().getLong(ARG_MODULE_ID) : 0;
    }

    private AccountManager mAccountManager;
    /**
     * Set only when a user is logged in and null otherwise; both addReview and setEnable test it.
     */
    private Account mAccount;
    private Configuration mConf;
    private EditText mAuthorView;
    private EditText mTitleView;
    private EditText mCommentView;
    private EditText mLocationView;
    private RatingBar mRatingBar;
    private Button mSubmitButton;
    private AutoCompleteTextView mEmailView;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountManager = AccountManager.from(getActivity());
        mConf = ConfigurationManager.from(getActivity()).restore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_add_review, container, false);

        mRatingBar = (RatingBar) rootView.findViewById(R.id.reviewRatingBar);
        mAuthorView = (EditText) rootView.findViewById(R.id.reviewAuthor);
        mEmailView = (AutoCompleteTextView) rootView.findViewById(R.id.reviewEmail);
        // The email field suggests entries from the adapter that AccountManager.buildAndroidEmail
        // returns.
        mEmailView.setAdapter(AccountManager.buildAndroidEmail(getActivity()));
        mLocationView = (EditText) rootView.findViewById(R.id.reviewLocation);
        mTitleView = (EditText) rootView.findViewById(R.id.reviewTitle);
        mCommentView = (EditText) rootView.findViewById(R.id.reviewComment);
        mSubmitButton = (Button) rootView.findViewById(R.id.reviewSubmit);
        mSubmitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView, so the views exist. A logged-in user's name and email are
        // filled in and cannot be edited.
        if (mAccountManager.isLoggedIn()) {
            mAccount = mAccountManager.getAccount();
            mAuthorView.setText(mAccount.getName());
            mAuthorView.setEnabled(false);
            mEmailView.setText(mAccount.getEmail());
            mEmailView.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // The dialog belongs to this fragment's activity and goes with it.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        addReview();
    }

    private void addReview() {
        // The fields are sent as typed with no check here: empty text goes as an empty string, and
        // the rating bar sends its current value. A rejection comes back as an unsuccessful
        // result, whose message is shown.
        final String title = mTitleView.getText().toString();
        final String comment = mCommentView.getText().toString();
        final String author = mAuthorView.getText().toString();
        final String email = mEmailView.getText().toString();
        final String location = mLocationView.getText().toString();
        final float rating = mRatingBar.getRating();
        final ReviewModule reviewModule = getReviewModule();
        final long moduleId = getModuleId();
        // Guests are sent with account id 0.
        final long accountId = mAccount != null ? mAccount.getId() : 0;
        final ClientRequest request = new ClientRequest.Builder(
                AddReviewResult.class,
                reviewModule, moduleId, accountId,
                title, comment, author, email, location, rating).create();
        // The listener is attached before asyncPost, so no callback can be missed.
        request.setRequestListener(mRequestListener);

        request.asyncPost();
        // The fields stay locked while the request is in flight, and each listener callback turns
        // them back on.
        setEnable(false);
        // The dialog is indeterminate and cancelable. Cancelling it, for example with the back
        // key, cancels the request, which leads to the listener's onCancel.
        mProgressDialog = ProgressDialog.show(
                getActivity(), null,
                getString(R.string.posting_your_review),
                true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        request.cancel();
                    }
                }
        );
    }

    private void setEnable(boolean enabled) {
        // Author and email are toggled only when the listing_rate permission is off and no user is
        // logged in, whose name and email stay locked. When the permission is on they are left as
        // they are, which can keep an enabled field enabled during posting.
        if (!mConf.getPermission(SocialSetting.listing_rate) && mAccount == null) {
            mAuthorView.setEnabled(enabled);
            mEmailView.setEnabled(enabled);
        }

        mRatingBar.setEnabled(enabled);
        mLocationView.setEnabled(enabled);
        mTitleView.setEnabled(enabled);
        mCommentView.setEnabled(enabled);
        mSubmitButton.setEnabled(enabled);
    }

    private void showDialogError(String msg) {
        // The OK button has no listener and only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private final RequestListener<AddReviewResult> mRequestListener =
            new RequestListener<AddReviewResult>() {
                @Override
                public void onSuccess(AddReviewResult result) {
                    // Every callback re-enables the form and dismisses the dialog first; none acts
                    // for a fragment whose activity has gone, as after a rotation.
                    if (getActivity() == null) return;
                    setEnable(true);
                    mProgressDialog.dismiss();
                    if (result.isSuccess()) {
                        Toast.makeText(getActivity(), R.string.review_posted,
                                Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells whatever started the activity that the review was
                        // posted, and finish closes the form.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        showDialogError(result.getMessage());
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    if (getActivity() == null) return;
                    setEnable(true);
                    mProgressDialog.dismiss();
                    // A failed request shows a general message rather than the throwable's text.
                    showDialogError(getString(R.string.something_wrong_happened_try_again_later));
                }

                @Override
                public void onCancel() {
                    if (getActivity() == null) return;
                    setEnable(true);
                    mProgressDialog.dismiss();
                    // A cancelled post only confirms the cancel; the typed review stays in the
                    // form for another try.
                    Toast.makeText(getActivity(), R.string.operation_cancelled,
                            Toast.LENGTH_SHORT).show();
                }
            };
}
