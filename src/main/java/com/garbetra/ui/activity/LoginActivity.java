package com.garbetra.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garbetra.ui.fragment.account.AccountFragment;
import com.garbetra.util.AccountManager;
import com.tasmanianfoodguide.R;

/**
 * Hosts the account screens for callers that need a login first. Once logged in it returns
 * RESULT_OK with the extras it was started with; Back or up returns cancelled.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Only the logged-in state ends this screen with RESULT_OK. Every other state change is
     * ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AccountManager.EXTRA_LOGGED_IN.equals(intent.getStringExtra(AccountManager.EXTRA_STATE))) {
                // Callers read their own extras back (BlogCommentResultFragment's "commentId").
                LoginActivity.this.setResult(RESULT_OK, new Intent().putExtras(getIntent()));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        // The fragment is added only on the first start; after a recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new AccountFragment()).commit();
        }
        // Registered here and unregistered in onDestroy, so a login is still heard while the
        // screen is stopped.
        registerReceiver(mReceiver, new IntentFilter(AccountManager.ACTION_CHANGED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
