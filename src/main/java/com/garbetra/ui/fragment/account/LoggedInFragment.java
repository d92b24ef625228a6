/*
 * Shows the current account's name and email with a logout button, reading AccountManager on each
 * resume and on every "action:login" broadcast received while resumed. Logging out clears the
 * account and, when connected, the Facebook session; this fragment does not replace itself, so the
 * screen changes only when its parent chooses again.
 */
package com.garbetra.ui.fragment.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Account;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.util.AccountManager;
import com.garbetra.util.FacebookAuthHelper;
import com.tasmanianfoodguide.R;

public class LoggedInFragment extends Fragment implements View.OnClickListener {

    private TextView mNameView;
    private TextView mEmailView;

    /**
     * Both are set in onCreate, before any view or click callback can use them.
     */
    private AccountManager mAccountManager;
    private FacebookAuthHelper mFacebookAuthHelper;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populate();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mAccountManager = AccountManager.from(getActivity());
        // The host must be a BaseActivity or this cast throws; no auth listener is given because
        // this screen only disconnects.
        mFacebookAuthHelper = new FacebookAuthHelper((BaseActivity) getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loggedin, container, false);

        mNameView = (TextView) rootView.findViewById(R.id.nameView);
        mEmailView = (TextView) rootView.findViewById(R.id.emailView);
        rootView.findViewById(R.id.logoutButton).setOnClickListener(this);

        return rootView;
    }

    /**
     * Can run from the receiver as well as from onResume, and in both cases the views from
     * onCreateView already exist.
     */
    private void populate() {
        Account account = mAccountManager.getAccount();
        // With no account, both fields are cleared instead of keeping the last values.
        mNameView.setText(account != null ? account.getName() : "");
        mEmailView.setText(account != null ? account.getEmail() : "");
    }

    @Override
    public void onResume() {
        super.onResume();
        populate();
        // Paired with the unregister in onPause, so broadcasts refresh the fields only while the
        // fragment is resumed.
        getActivity().registerReceiver(mReceiver, new IntentFilter("action:login"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        mAccountManager.logout();
        if (mFacebookAuthHelper.isConnected()) {
            mFacebookAuthHelper.disconnect();
        }
    }
}
