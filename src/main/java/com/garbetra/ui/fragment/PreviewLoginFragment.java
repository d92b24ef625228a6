/*
 * Runs the preview login screen. It fills the URL and key fields from the last successful login,
 * and it hands the typed values to App before it sends an asynchronous ClientRequest for a
 * ConfigurationResult. On success it saves the values, starts a stats upload and loads the splash
 * image named by the first configuration. It then passes that bitmap, or null, to the host's
 * OnPreviewLoginListener. On failure it shows the form again with a retry dialog, and the live
 * demo path skips the request and completes at once with null.
 */
package com.garbetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.garbetra.App;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.ConfigurationResult;
import com.garbetra.util.Logger;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the listener both for its own configuration request and for the Send action of the key
 * field.
 */
public class PreviewLoginFragment extends Fragment implements RequestListener<ConfigurationResult>,
		TextView.OnEditorActionListener {

	/**
	 * The host activity implements this to leave the login screen; the bitmap is null when there
	 * is no valid splash URL and on the live demo path.
	 */
	public static interface OnPreviewLoginListener {
		public void onLoginCompleted(Bitmap bitmap);
	}

	private EditText mEdirectoryUrl, mEdirectoryKey;
	private SharedPreferences mPrefs;
	private ClientRequest mRequest;
	/**
	 * Captured on each login click, then saved to preferences and sent with the stats upload once
	 * the request succeeds.
	 */
	private String eDirectoryUrl, eDirectoryKey;
	/**
	 * Set only when the host activity implements OnPreviewLoginListener.
	 */
	private OnPreviewLoginListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnPreviewLoginListener) {
			mListener = (OnPreviewLoginListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences private to the host activity; onSuccess writes the "url" and "key" entries
		// that onCreateView reads back.
		mPrefs = getActivity().getPreferences(Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_splash_login,
				container, false);
		AQuery aq = new AQuery(rootView);

		// Both fields are prefilled with the last values saved by onSuccess, or an empty string
		// before any successful login.
		mEdirectoryUrl = aq.id(R.id.edirectoryUrl)
				.text(mPrefs.getString("url", "")).getEditText();
		mEdirectoryKey = aq.id(R.id.edirectoryKey)
				.text(mPrefs.getString("key", "")).getEditText();
		// Makes the key field's keyboard action Send, which onEditorAction turns into a login.
		mEdirectoryKey.setImeOptions(EditorInfo.IME_ACTION_SEND);
		mEdirectoryKey.setOnEditorActionListener(this);

		// AQuery finds these handlers by method name, so onLoginClick and onLiveDemoClick must
		// stay public and keep a single View parameter.
		aq.id(R.id.loginButton).clicked(this, "onLoginClick");
		aq.id(R.id.liveDemoButton).clicked(this, "onLiveDemoClick");

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A login that onPause cancelled before its result arrived is sent again; the loader
		// still shows.
		if (mRequest != null) {
			mRequest.resume();
		}
	}

	@Override
	public void onPause() {
		// Cancelling here keeps a late response from reaching a fragment whose views and activity
		// may be gone; onResume sends it again if its result had not arrived.
		if (mRequest != null) {
			mRequest.pause();
		}
		super.onPause();
	}

	@Override
	public void onSuccess(ConfigurationResult result) {
		if (result.isSuccess()) {
			sendAppPreviewStats();

			// Values are stored only after a successful result, so a failed attempt never replaces
			// the last working prefill.
			mPrefs.edit().putString("url", eDirectoryUrl)
					.putString("key", eDirectoryKey).commit();

			String splashImageUrl = null;
			List<Configuration> configurations = result.getResults();
			// Only the first configuration counts; a null or empty list leaves the URL null, which
			// isValidUrl rejects, so the listener gets null.
			if (configurations != null && !configurations.isEmpty()) {
				Configuration configuration = configurations.get(0);
				splashImageUrl = configuration.getSplashImageUrl();
			}
			if (URLUtil.isValidUrl(splashImageUrl)) {
				// Loads into a throwaway ImageView with memory and file caching on, no target
				// width and no fallback image, just to obtain the bitmap.
				new AQuery(new ImageView(getActivity())).image(splashImageUrl, true, true, 0, 0,
						new BitmapAjaxCallback() {

							@Override
							public BitmapAjaxCallback animation(int animId) {
								// hack to disable animation on loading the
								// image.
								return super.animation(-1);
							}

							@Override
							protected void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								iv.setImageBitmap(bm);
								// Login completes only when the image callback fires, so the
								// loader stays on screen while the splash image downloads.
								mListener.onLoginCompleted(bm);
							}
						});
			} else {
				mListener.onLoginCompleted(null);
			}
		} else {
			displayLoginForm();
			showErrorAlert();
		}
	}

	@Override
	public void onFail(Throwable error) {
		showErrorAlert();
		displayLoginForm();
	}

	/**
	 * A cancelled request changes nothing on screen.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only the Send action logs in; returning false lets the editor still run its own handling
		// of the action.
		if (EditorInfo.IME_ACTION_SEND == actionId) {
			onLoginClick(textView);
		}
		return false;
	}

	public void onLoginClick(View v) {
		hideIme();

		displayProgressImage();

		eDirectoryUrl = mEdirectoryUrl.getText().toString();
		eDirectoryKey = mEdirectoryKey.getText().toString();
		// App gets the typed URL and key and rebuilds its client setup before the request is
		// created.
		App.setEdirectoryInfo(eDirectoryUrl, eDirectoryKey);
		((App) getActivity().getApplication()).setupClientRequest();

		// Each click replaces mRequest, so pause, resume and the dialog's retry act on the latest
		// request.
		mRequest = new ClientRequest.Builder(
				ConfigurationResult.class).create();
		mRequest.setRequestListener(this);
		mRequest.asyncGet();
	}

	/**
	 * Clears the directory info and completes with a null bitmap without sending any request; the
	 * saved preferences are left unchanged.
	 */
	public void onLiveDemoClick(View v) {
		hideIme();
		App.setEdirectoryInfo(null, null);
		((App) getActivity().getApplication()).setupClientRequest();
		mListener.onLoginCompleted(null);
	}

	private void hideIme() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The URL field's window token serves for both fields, because they share the fragment's
		// window.
		imm.hideSoftInputFromWindow(mEdirectoryUrl.getWindowToken(), 0);
	}

	private void showErrorAlert() {
		// Backing out of the dialog finishes the activity, Cancel only dismisses it and leaves the
		// login form showing, and Retry resends the same request with the values captured at the
		// last click.
		new AlertDialog.Builder(getActivity())
				.setMessage(R.string.something_wrong_happened_try_again_later)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getActivity().finish();
					}
				}).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.retry_now, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRequest.asyncGet();
						displayProgressImage();
					}
				}).show();
	}

	/**
	 * Swaps the loader for the form, the reverse of displayProgressImage.
	 */
	private void displayLoginForm() {
		AQuery aq = new AQuery(getView());
		aq.id(R.id.previewLogin).visible();
		aq.id(R.id.previewLoader).gone();
	}
	
	private void displayProgressImage() {
		AQuery aq = new AQuery(getView());
		aq.id(R.id.previewLogin).gone();
		ImageView loader = aq.id(R.id.previewLoader)
				.image(R.drawable.preview_loader).visible().getImageView();
		
		// The animation comes from the loader's background drawable, not from the image set above,
		// and starts only when a background exists.
		AnimationDrawable progressAnimation = (AnimationDrawable) loader.getBackground();
		if (progressAnimation != null) {
			progressAnimation.start();
		}
	}
	
	/**
	 * Runs on a background thread and waits for no result; an IOException is only printed and does
	 * not affect login. The client's connections are released once the upload is done.
	 */
	private void sendAppPreviewStats() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://preview-stats.example/previewapp.php");

				try {
					List<NameValuePair> nameValuePairs = Lists.newArrayList();

					// Sends three form fields: the stats key, the directory URL typed at login,
					// and a fixed device name.
					nameValuePairs.add(new BasicNameValuePair("key", "YOUR_PREVIEW_STATS_KEY"));
					nameValuePairs.add(new BasicNameValuePair("url", eDirectoryUrl));
					nameValuePairs.add(new BasicNameValuePair("device", "android"));

					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(httpPost);

					// Only the status line is logged; the response body is never read.
					Logger.d("Status: " + response.getStatusLine());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

				return null;
			}
		}.execute();
	}
}
