/*
 * Collects first name, last name, email and password twice, posts them as a SignUpResult request
 * and, on success, stores the first returned account in AccountManager and pops the back stack. A
 * server-reported failure shows the server's message, and a request error shows a generic retry
 * message. A progress dialog that the user cannot cancel covers the form while the request runs.
 */
package com.garbetra.ui.fragment.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.SignUpResult;
import com.garbetra.util.AccountManager;
import com.tasmanianfoodguide.R;

import java.util.List;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    private EditText mFirstNameView;
    private EditText mLastNameView;
    /**
     * Suggests addresses from AccountManager.buildAndroidEmail, like the login form.
     */
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private EditText mConfirmPasswordView;

    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup, container, false);

        mFirstNameView = (EditText) rootView.findViewById(R.id.nameEditText);
        mLastNameView = (EditText) rootView.findViewById(R.id.lastNameEditText);
        mEmailView = (AutoCompleteTextView) rootView.findViewById(R.id.emailEditText);
        mEmailView.setAdapter(AccountManager.buildAndroidEmail(getActivity()));
        mPasswordView = (EditText) rootView.findViewById(R.id.passwordEditText);
        mConfirmPasswordView = (EditText) rootView.findViewById(R.id.retypePasswordEditText);

        rootView.findViewById(R.id.submitButton).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title is back after returning from another screen.
        getActivity().setTitle(R.string.sign_up);
    }

    private void signUp() {
        String email = mEmailView.getText().toString();
        String firstName = mFirstNameView.getText().toString();
        String lastName = mLastNameView.getText().toString();
        String password = mPasswordView.getText().toString();
        String retypePassword = mConfirmPasswordView.getText().toString();

        // Both password fields are sent as typed; whether they match is left to the server, which
        // reports a mismatch through the result message.
        final ClientRequest request = new ClientRequest.Builder(SignUpResult.class, email, password, retypePassword, firstName, lastName).create();
        request.setRequestListener(new RequestListener<SignUpResult>() {
            @Override
            public void onSuccess(SignUpResult result) {
                mProgressDialog.dismiss();
                // A successful result must contain at least one account; only the first is logged
                // in.
                if(result.isSuccess()) {
                    List<Account> accounts = result.getResults();
                    AccountManager.from(getActivity()).login(accounts.get(0));
                    // Leaves the form by popping the back stack; the entry exists only when
                    // AccountFragment added one for a RootActivity host.
                    getFragmentManager().popBackStack();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(result.getMessage())
                            .setNegativeButton(android.R.string.ok, null)
                            .show();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                mProgressDialog.dismiss();
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.something_wrong_happened_try_again_later)
                        .setNegativeButton(android.R.string.ok, null)
                        .show();
            }

            @Override
            public void onCancel() {
                // The dialog itself cannot be cancelled, so this runs only if the request is
                // cancelled some other way.
                mProgressDialog.dismiss();
            }
        });
        request.asyncPost();

        // The false cancelable flag keeps the user from abandoning a sign-up in progress.
        mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.signing_up), true, false);
    }

    @Override
    public void onClick(View view) {
        signUp();
    }
}
