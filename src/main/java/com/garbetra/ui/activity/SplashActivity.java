/*
 * Shows the splash screen, loads the remote configuration and then hands off to RootActivity. In
 * preview builds it first logs out any account, disconnects Facebook and shows a
 * PreviewLoginFragment. The configuration request starts only after that fragment reports
 * completion. Otherwise the request starts straight from onCreate. On success the first
 * configuration is stored and the activity moves on. An unknown-host failure shows a retry
 * fragment, and any other failure shows a retry/cancel dialog. All retries and the pause/resume
 * hooks share the single mClient created by loadConfiguration.
 */
package com.garbetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.ConfigurationResult;
import com.garbetra.ui.fragment.NoInternetErroFragment;
import com.garbetra.ui.fragment.PreviewLoginFragment;
import com.garbetra.util.AccountManager;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.FacebookAuthHelper;
import com.tasmanianfoodguide.R;

import java.net.UnknownHostException;
import java.util.List;

/**
 * This activity is responsible for showing the splash screen, requesting
 * a new configuration and redirecting the user to the root activity.
 * 
 * 
 */
public class SplashActivity extends BaseActivity 
	implements PreviewLoginFragment.OnPreviewLoginListener, NoInternetErroFragment.OnRetryClickListener {
	
	/**
	 * Store the first returned configuration is written to; other screens later read it back with
	 * restore().
	 */
	private ConfigurationManager manager;
	/**
	 * Stays null in preview mode until login completes, which is why onResume and onPause check it
	 * before use; both retry paths reuse this same request object.
	 */
	private ClientRequest mClient;
	private PreviewLoginFragment mLoginFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		manager = ConfigurationManager.from(this);
		AccountManager am = AccountManager.from(this);
		// Preview builds always start logged out: an existing session and a connected Facebook
		// link are dropped before the login fragment appears.
		if (App.isPreview(this)) {
			if (am.isLoggedIn()) {
				am.logout();
				FacebookAuthHelper fah = new FacebookAuthHelper(this, null);
				if (fah.isConnected()) {
					fah.disconnect();
				}
			}
			mLoginFragment = new PreviewLoginFragment();
			// The login fragment fills the splash container; loadConfiguration is deferred until
			// onLoginCompleted.
			getSupportFragmentManager().beginTransaction().replace(R.id.splashcontainer, mLoginFragment).commit();
		} else {
			loadConfiguration();
		}
	}
	
	@Override
	public void onLoginCompleted(Bitmap splash) {
		// A null bitmap keeps the default splash image.
		if (splash != null) {
			AQuery aq = new AQuery(this);
			aq.id(R.id.image).image(splash);
		}
		
		// The login fragment is removed before the request starts, so the splash image shows while
		// configuration loads.
		getSupportFragmentManager().beginTransaction().remove(mLoginFragment).commit();
		loadConfiguration();
	}
	
	/**
	 * Do the configuration request
	 * 
	 */
	private void loadConfiguration() {
		// Built without an id, so it fetches the configuration list rather than a single item.
		mClient = new ClientRequest.Builder(ConfigurationResult.class)
		.create();
		mClient.setRequestListener(new ConfigurationListener());
		mClient.asyncGet();
	}	
	
	private class ConfigurationListener implements RequestListener<ConfigurationResult> {
		@Override
		public void onSuccess(ConfigurationResult result) {
			List<Configuration> configurations = result.getResults();
			
			// A null or empty list does nothing: the activity stays on the splash with no dialog
			// and no retry.
			if (configurations != null && !configurations.isEmpty()) {
				manager.store(configurations.get(0));
				openRootActivity();				
			}
		}
		
		@Override
		public void onCancel() { }
		
		@Override
		public void onFail(Throwable throwable) {
			// Only the cause is inspected, so an UnknownHostException surfaces here only when it
			// is wrapped by the thrown exception.
			if (throwable.getCause() instanceof UnknownHostException) {
				showNoInternetFragment();
				return;
			}
			
			new AlertDialog.Builder(SplashActivity.this)
				.setMessage(R.string.something_wrong_happened)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Both Back and the Cancel button end here, closing the app's entry
						// screen.
						finish();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() fires the OnCancelListener above, so the Cancel button also
						// finishes the activity.
						dialog.cancel();
					}
				})
				.setPositiveButton(R.string.retry_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reissues the same request with its existing listener.
						mClient.asyncGet();
					}
				})
				.show();	
		}
	}
	
	/**
	 * Open the main activity.
	 *
	 */
	private void openRootActivity() {
		Intent intent = new Intent(this, RootActivity.class);
		// CLEAR_TOP plus finish() means Back from the root screen does not return to the splash.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public App getApp() {
		return (App) getApplicationContext();
	}

	private void showNoInternetFragment() {
		// The tag lookup keeps repeated network failures from stacking several error fragments.
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("no_internet");
		
		if (fragment == null) {
			fragment = new NoInternetErroFragment();
			getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.add(R.id.splashcontainer, fragment, "no_internet")
				.commit();
		}
	}
	
	private void hideNoInternetFragment() {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentByTag("no_internet");
		
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
				.remove(fragment).commit();
		}	
	}
	
	@Override
	public void onRetryClicked() {
		// The error fragment is removed before the retry; a repeated failure adds it back.
		hideNoInternetFragment();
		mClient.asyncGet();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mClient != null) {
			mClient.resume();
		}
	}
	
	@Override
	protected void onPause() {
		// The request is paused before the superclass pause runs, mirroring onResume, which
		// resumes it after super.
		if (mClient != null) {
			mClient.pause();
		}
		super.onPause();
	}
}
