package com.garbetra.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.util.AccountManager;
import com.garbetra.util.Logger;
import com.tasmanianfoodguide.R;

/**
 * Opens the login screen as soon as it is created and hands the outcome back to the account
 * framework as the authenticator result.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

	public final static String AUTHTOKEN_TYPE = "auth.token"; // token type
	
	private static final int REQUEST_AUTHENTICATION = 0;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Call Login Activity
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, REQUEST_AUTHENTICATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case REQUEST_AUTHENTICATION:
				
				Intent i = new Intent();
				
				AccountManager arcaAccountManager = AccountManager.from(this);
				boolean isLoggedIn = arcaAccountManager.isLoggedIn();
				
				Logger.d("isLoggedIn: "+isLoggedIn);
				
				// populates data to be returned.
				if (isLoggedIn) { // Login Successful
					String accountType = getPackageName();
					i.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, arcaAccountManager.getAccount().getEmail());
					i.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, accountType);
					// The auth token extra carries the same string as the account type, the package
					// name.
					i.putExtra(android.accounts.AccountManager.KEY_AUTHTOKEN, accountType);
				}
				
				// set the result that will be returned to the caller.
		        setAccountAuthenticatorResult(i.getExtras());
		        // A failed login still returns an intent, just with no extras, marked as
		        // cancelled.
		        setResult( (isLoggedIn) ? RESULT_OK : RESULT_CANCELED, i);
		        
				finish();
				break;
		}
	}
}
