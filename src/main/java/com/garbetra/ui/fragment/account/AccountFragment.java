/*
 * Chooses what the account screen shows: the signed-in view when AccountManager holds an account,
 * otherwise the login form, inside its own container. The choice is made again on every resume and
 * on each "action:login" broadcast received while resumed. A sign-up request from the login form
 * swaps in a SignUpFragment through the manager that holds this fragment.
 */
package com.garbetra.ui.fragment.account;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetra.App;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.ui.activity.RootActivity;
import com.garbetra.util.AccountManager;
import com.tasmanianfoodguide.R;

public class AccountFragment extends Fragment implements LoginFragment.OnSignUpListener {

    /**
     * Registered only while resumed, so the child transactions it triggers are committed while the
     * fragment is active.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager am = AccountManager.from(getActivity());
            // The notice needs both App.isPreview and a still logged-in account at broadcast time;
            // the view is rebuilt either way.
            if (App.isPreview(getActivity()) && am.isLoggedIn()) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.preview_auto_logout_message)
                        .setNeutralButton(R.string.ok, null)
                        .show();
            }
            handleAccount();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        handleAccount();
        // Must stay paired with the unregister in onPause, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mReceiver, new IntentFilter("action:login"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Each call commits a new child instance, so the child view is rebuilt rather than reused.
     */
    private void handleAccount() {
        Account account = AccountManager.from(getActivity()).getAccount();
        if (account != null) {
            LoggedInFragment f = new LoggedInFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        } else {
            LoginFragment f = new LoginFragment();
            // The login form's sign-up button calls back into onSignUp below.
            f.setOnSignUpListener(this);
            getChildFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        }
    }

    @Override
    public void onSignUp() {
        SignUpFragment f = new SignUpFragment();
        // Uses the manager holding this fragment, not the child manager, so the sign-up form takes
        // the place of this whole screen.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, f);
        // Only a RootActivity host gets a back-stack entry; SignUpFragment pops the back stack
        // after a successful sign-up.
        if (getActivity() instanceof RootActivity)
            ft.addToBackStack(null);
        ft.commit();
    }
}
