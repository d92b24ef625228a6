/*
 * Signs a user in either by email and password or through Facebook; both routes post a LoginResult
 * request and share one listener that stores the first returned account in AccountManager or shows
 * the server's message. A recovery dialog posts a password-reset request for a valid-looking
 * email. Sign-up is handed to the OnSignUpListener set by the parent. Every request shows a
 * progress dialog held in the single mProgressDialog field, which a later request overwrites.
 */
package com.garbetra.ui.fragment.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.LoginResult;
import com.garbetra.lib.api.client.model.RecoverPasswordResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.util.AccountManager;
import com.garbetra.util.FacebookAuthHelper;
import com.tasmanianfoodguide.R;

import java.util.List;

import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.api.FacebookProfile;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;

public class LoginFragment extends Fragment implements View.OnClickListener, FacebookAuthHelper.OnFacebookAuthListener {

    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;

    private ProgressDialog mProgressDialog;

    /**
     * Set by the parent before use; when null, the sign-up button does nothing.
     */
    private OnSignUpListener mListener;

    private FacebookAuthHelper mFacebookHelper;

    private ConnectionRepository connectionRepository;
    private FacebookConnectionFactory connectionFactory;

    public void setOnSignUpListener(OnSignUpListener listener) {
        mListener = listener;
    }

    /**
     * Shared by the email and Facebook routes, so the result is handled the same whichever way the
     * user signed in.
     */
    final RequestListener<LoginResult> mLoginRequestListener = new RequestListener<LoginResult>() {

        @Override
        public void onSuccess(LoginResult result) {
            mProgressDialog.dismiss();
            // A successful result must carry at least one account; only the first is stored.
            if (result.isSuccess()) {
                List<Account> accounts = result.getResults();
                AccountManager.from(getActivity()).login(accounts.get(0));
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(result.getMessage())
                        .setNegativeButton(R.string.ok, null)
                        .show();
            }
        }

        @Override
        public void onFail(Throwable throwable) {
            mProgressDialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.something_wrong_happened_try_again_later)
                    .setNegativeButton(R.string.ok, null)
                    .show();
        }

        @Override
        public void onCancel() {
            // Only the progress dialog is closed; the user is left on the form without a message.
            mProgressDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Passing this fragment as listener routes the Facebook sign-in outcome to
        // onFacebookAuthCompleted.
        mFacebookHelper = new FacebookAuthHelper(baseActivity, this);

        connectionRepository = baseActivity.getApplicationContext().getConnectionRepository();
        connectionFactory = baseActivity.getApplicationContext().getFacebookConnectionFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mEmailView = (AutoCompleteTextView) rootView.findViewById(R.id.emailEditText);
        // Suggests addresses from AccountManager.buildAndroidEmail as the user types.
        mEmailView.setAdapter(AccountManager.buildAndroidEmail(getActivity()));
        mPasswordView = (EditText) rootView.findViewById(R.id.passwordEditText);
        TextView loginLabelText = (TextView) rootView.findViewById(R.id.login_label);
        // The label embeds the app name in upper case.
        loginLabelText.setText(getString(R.string.login_with_directory_account, getString(R.string.app_name).toUpperCase()));

        rootView.findViewById(R.id.loginButton).setOnClickListener(this);
        rootView.findViewById(R.id.signUpButton).setOnClickListener(this);
        rootView.findViewById(R.id.facebookButton).setOnClickListener(this);
        rootView.findViewById(R.id.forgotPasswordTextView).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFacebookHelper.resume();
    }

    /**
     * Sends whatever the fields hold, including empty strings; checking them is left to the
     * server.
     */
    private void login() {
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // The two-string builder form carries email and password, unlike the four-string Facebook
        // form.
        final ClientRequest request = new ClientRequest.Builder(LoginResult.class, email, password).create();
        request.setRequestListener(mLoginRequestListener);
        request.asyncPost();

        hideInput();

        // Indeterminate and cancelable: Back or an outside tap cancels the request, and the
        // request's own onCancel also dismisses the dialog.
        mProgressDialog = ProgressDialog.show(getActivity(),
                null,
                getString(R.string.wait_a_moment),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (request != null) {
                            request.cancel();
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void facebookLogin() {
        hideInput();

        // When not yet connected, the helper's flow reports back through onFacebookAuthCompleted;
        // when connected, the profile is fetched here.
        if (!mFacebookHelper.isConnected()) {
            mFacebookHelper.start();
        } else {
            // The profile lookup is a network call, so it runs off the main thread and its result
            // is delivered on the main thread in onPostExecute.
            new AsyncTask<Facebook, Void, FacebookProfile>() {
                @Override
                protected FacebookProfile doInBackground(Facebook... facebooks) {
                    return facebooks[0].userOperations().getUserProfile();
                }

                @Override
                protected void onPostExecute(FacebookProfile profile) {
                    onFacebookAuthCompleted(profile);
                }
            }.execute(mFacebookHelper.getFacebook());
        }
    }

    @Override
    public void onFacebookAuthCompleted(FacebookProfile profile) {
        if (profile == null) return; // the sign-in failed or was cancelled
        // Uses the Facebook id, names and email instead of a password, so the server can sign in
        // or create the account from the profile.
        final ClientRequest request = new ClientRequest.Builder(LoginResult.class, profile.getId(), profile.getFirstName(), profile.getLastName(), profile.getEmail()).create();
        request.setRequestListener(mLoginRequestListener);
        request.asyncPost();

        // Same cancelable progress dialog as in login; the keyboard was already hidden in
        // facebookLogin.
        mProgressDialog = ProgressDialog.show(getActivity(),
                null,
                getString(R.string.wait_a_moment),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (request != null) {
                            request.cancel();
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void forgotPassword() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recovery_password, null);
        final EditText emailView = (EditText) view.findViewById(R.id.emailEditText);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.reset, null)
                .create();

        dialog.show();

        // getButton returns a button only after show, which is why this follows dialog.show().
        final Button resetBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Starts disabled until the text watcher sees a well-formed address.
        resetBtn.setEnabled(false);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailView.getText().toString();
                resetPassword(email, dialog);
            }
        });

        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String email = emailView.getText().toString();
                resetBtn.setEnabled(Patterns.EMAIL_ADDRESS.matcher(email).matches());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * On success both the recovery dialog and the progress dialog close and the server's message
     * is shown whatever it says; on failure the recovery dialog stays open so the user can try
     * again.
     */
    private void resetPassword(String email, final AlertDialog dialog) {
        final ClientRequest request = new ClientRequest.Builder(RecoverPasswordResult.class, email).create();
        request.setRequestListener(new RequestListener() {

            @Override
            public void onSuccess(BaseResult result) {
                dialog.dismiss();
                mProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setMessage(result.getMessage())
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onFail(Throwable throwable) {
                mProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.something_wrong_happened_try_again_later)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }

            @Override
            public void onCancel() {
                mProgressDialog.dismiss();
            }
        });
        request.asyncPost();

        hideInput();

        // Shown after the request is posted; cancelling it cancels the request while the recovery
        // dialog stays up.
        mProgressDialog = ProgressDialog.show(getActivity(),
                null,
                getString(R.string.wait_a_moment),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (request != null) {
                            request.cancel();
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void signup() {
        if (mListener != null) {
            mListener.onSignUp();
        }
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's token in this window would do; the email field is used because it is always
        // present.
        imm.hideSoftInputFromWindow(mEmailView.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.facebookButton:
                facebookLogin();
                break;
            case R.id.loginButton:
                login();
                break;
            case R.id.forgotPasswordTextView:
                forgotPassword();
                break;
            case R.id.signUpButton:
                signup();
                break;
        }
    }

    /**
     * Implemented by AccountFragment, which opens the sign-up form in response.
     */
    public interface OnSignUpListener {
        public void onSignUp();
    }
}
