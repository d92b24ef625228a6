package com.garbetra.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garbetra.ui.activity.BaseActivity;
import com.tasmanianfoodguide.R;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.api.FacebookProfile;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.oauth2.GrantType;
import org.springframework.social.oauth2.OAuth2Parameters;

/**
 * Runs the implicit-grant Facebook OAuth flow in a WebView dialog and stores the resulting
 * connection in the app's repository.
 */
public class FacebookAuthHelper {

  private FacebookDialog mFacebookDialog;

  // Set once a redirect's grant has started the connection task, so a repeated page start of the
  // same redirect starts no second one; start() clears it.
  private boolean mGrantTaken;

  // Defines an interface that's used to send events from helper to activity.
  public interface OnFacebookAuthListener {

    /**
     * Event sent when the process to login with the user completes (completed or cancelled process).
     * 
     * @param account if the account is null, means the process fails; otherwise means that succeeds.
     */
    public void onFacebookAuthCompleted(FacebookProfile account);
  }

  private OnFacebookAuthListener mListener;

  private final ConnectionRepository connectionRepository;

  private final FacebookConnectionFactory connectionFactory;

  private final BaseActivity mActivity;

  /**
   * Helper of signing in with Facebook in an Activity, sending events through (@see {@link OnFacebookAuthListener}).
   * 
   * @param activity activity that invoked the helper.
   * @param listener listener that receives events.
   */
  public FacebookAuthHelper(BaseActivity activity, OnFacebookAuthListener listener) {
    // Keeps the references
    mActivity = activity;
    mListener = listener;

    // Repository retrieve, using its function to access it.
    connectionRepository = mActivity.getApplicationContext().getConnectionRepository();
    // Repository and factory come from the application object returned by
    // BaseActivity.getApplicationContext().
    connectionFactory = mActivity.getApplicationContext().getFacebookConnectionFactory();

    // Creates the WebView that will be used as OAuth based on dialog.
    mFacebookDialog = new FacebookDialog(mActivity);
  }

  /**
   * Loads the authorization page in the dialog and shows it.
   */
  public void start() {
    mGrantTaken = false;
    mFacebookDialog.loadUrl(getAuthorizeUrl());
  }

  /**
   * Clears the WebView cookies.
   */
  public void resume() {
    // Clearing cookies stops the WebView from reusing an earlier Facebook session on the next
    // login.
    CookieManager.getInstance().removeAllCookie();
  }

  /**
   * Builds the Facebook authorization URL.
   * 
   * @return URL where the user inputs an account to auth the app.
   */
  private String getAuthorizeUrl() {
    // Facebook redirects here after login with the token in the URL fragment, which onPageStarted
    // reads.
    String redirectUri = "https://www.facebook.com/connect/login_success.html";
    String scope = mActivity.getString(R.string.facebook_scope);

    OAuth2Parameters params = new OAuth2Parameters();
    params.setRedirectUri(redirectUri);
    params.setScope(scope);
    // Requests the touch-oriented login page suited to the small dialog.
    params.add("display", "touch");

    return connectionFactory.getOAuthOperations().buildAuthorizeUrl(GrantType.IMPLICIT_GRANT, params);
  }

  /**
   * Returns if it is connected.
   * 
   * @return
   */
  public boolean isConnected() {
    return connectionRepository.findPrimaryConnection(Facebook.class) != null;
  }

  /**
   * Removes connection to Facebook.
   */
  public void disconnect() {
    connectionRepository.removeConnections(connectionFactory.getProviderId());
  }

  /**
   * Returns Facebook API for querying.
   * 
   * @return Facebook API
   */
  public Facebook getFacebook() {
    // Throws NullPointerException when not connected; check isConnected first.
    return connectionRepository.findPrimaryConnection(Facebook.class).getApi();
  }

  /*
   * Internal classes.
   */

  private class CreateConnectionTask extends AsyncTask<AccessGrant, Void, FacebookProfile> {

    @Override
    protected FacebookProfile doInBackground(AccessGrant... params) {
      FacebookProfile account = null;
      // A null grant or a failure (duplicate connection, network or API error) yields a null
      // profile, which listeners read as a failed login.
      if (params[0] != null) {
        try {
          Connection<Facebook> connection = connectionFactory.createConnection(params[0]);
          connectionRepository.addConnection(connection);
          account = connection.getApi().userOperations().getUserProfile();
        } catch (RuntimeException e) {
          Logger.e(e.getLocalizedMessage(), e);
        }
      }
      return account;
    }

    @Override
    protected void onPostExecute(FacebookProfile account) {
      // Runs on the UI thread, so dismissing the dialog and calling back here is safe for the
      // views.
      mFacebookDialog.dismiss();
      mListener.onFacebookAuthCompleted(account);
    }

  }

  private class FacebookOAuthWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      mFacebookDialog.showProgress();

      // Parse the url to see if a token was provided in it
      Uri uri = Uri.parse(url);

      // Log without the fragment, which may carry the access token
      int fragmentStart = url.indexOf('#');
      // Only the part before '#' is logged, so the access token never reaches the log.
      Logger.d(fragmentStart >= 0 ? url.substring(0, fragmentStart) : url);

      // The Facebook Login Success URL contains the token as an URI fragment
      AccessGrant accessGrant = createAccessGrantFromUriFragment(uri.getFragment());
      // onPageStarted may fire more than once for the same redirect URL; only the first starts the
      // connection task.
      if (accessGrant != null && !mGrantTaken) {
        mGrantTaken = true;
        // Create connection and notify
        new CreateConnectionTask().execute(accessGrant);
      }

      if (uri.getQueryParameter("error") != null) {
        // error_description may be absent, in which case the error code is shown. "+" is turned
        // into spaces for display, e.g. "Permissions+error" becomes "Permissions error".
        String description = uri.getQueryParameter("error_description");
        CharSequence errorReason = (description != null ? description : uri.getQueryParameter("error")).replace("+", " ");
        Toast.makeText(mActivity, errorReason, Toast.LENGTH_LONG).show();

        mFacebookDialog.dismiss();
        mListener.onFacebookAuthCompleted(null);
      }

    }

    @Override
    public void onPageFinished(WebView view, String url) {
      mFacebookDialog.hideProgress();
      view.requestLayout();
    }

    // Parses out an AccessGrant
    private AccessGrant createAccessGrantFromUriFragment(String uriFragment) {
      if (uriFragment != null && uriFragment.startsWith("access_token=")) {
        try {
          // Takes the first parameter's value: "access_token=ABC&expires_in=5183" yields "ABC". A
          // fragment with no value throws and is logged, giving null.
          String accessToken = uriFragment.split("&")[0].split("=")[1];
          return new AccessGrant(accessToken);
        } catch (Exception e) {
          Logger.e(e.getLocalizedMessage(), e);
        }
      }
      return null;
    }

  }

  private class FacebookDialog extends Dialog {

    private WebView mWebView;
    private View mOverlayView; // there is a progress bar that is displayed as an overlay of the views

    // Use the dialog_facebook_login.xml file for the layout of this dialog
    @SuppressLint("SetJavaScriptEnabled")
    public FacebookDialog(Context context) {
      super(context);
      // Must be called before setContentView, or the window feature request fails.
      requestWindowFeature(Window.FEATURE_NO_TITLE);

      setContentView(R.layout.dialog_facebook_login);
      setTitle(null);

      mOverlayView = findViewById(R.id.overlay);
      mWebView = (WebView) findViewById(R.id.webView);
      // JavaScript is needed for the Facebook login pages to work in the WebView.
      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.setWebViewClient(new FacebookOAuthWebViewClient());
      mWebView.setWebChromeClient(new WebChromeClient());
    }

    // Load the specified url into the WebView and display the dialog
    void loadUrl(String url) {
      mWebView.loadUrl(url);

      // loadUrl can be called again on an open dialog without calling show twice.
      if (!isShowing()) {
        show();
      }
    }

    void showProgress() {
      mOverlayView.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
      mOverlayView.setVisibility(View.GONE);
    }

  }

}
