// Account jobs (J29, J5): login, sign-up, password recovery, logout and the system's add-account flow.
package com.garbetra.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetra.ApiServerRule;
import com.garbetra.authenticator.AuthenticatorActivity;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.ui.activity.LoginActivity;
import com.garbetra.ui.activity.RootActivity;
import com.tasmanianfoodguide.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives real screens under Robolectric against the server the rule provides. Besides
 * the views, it checks the static ClientRequest.ACCOUNT_ID, which is non-zero after a login and 0
 * after a failed login or a logout.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own rule
     * through this field.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** The root screen with its Account section picked from the drawer. */
    private Activity openAccountSection() {
        // Runs before the root activity is built, the order every test in this class follows
        // through this helper.
        api.loadConfiguration();
        // setup() takes the activity through create, start and resume, so the drawer is in place
        // when it is looked up.
        Activity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ListView drawer = root.findViewById(R.id.navigation);
        // Clicks every drawer row whose item equals "Account"; if no row matches, no click
        // happens.
        for (int i = 0; i < drawer.getCount(); i++) {
            if ("Account".equals(drawer.getItemAtPosition(i))) {
                // The row position also serves as the id, which the drawer's listener is given.
                drawer.performItemClick(drawer, i, i);
            }
        }
        // The section shows either the login form or the logged-in view with its logout button, so
        // the wait accepts both; the logout test opens it already logged in.
        ApiServerRule.idleUntil(() -> root.findViewById(R.id.loginButton) != null || root.findViewById(R.id.logoutButton) != null);
        return root;
    }

    /**
     * Fills both fields and clicks login, then returns at once; callers wait for the server's
     * answer themselves.
     */
    private static void login(Activity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    /** Waits for the message dialog that follows the progress dialog and returns its text. */
    private static String awaitMessage(Dialog before) {
        // Polls until a new alert is showing. The d != before check skips a dialog the caller
        // already holds. The ProgressDialog check is needed because ProgressDialog extends
        // AlertDialog, and the spinner would otherwise match while the request runs.
        ApiServerRule.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        // The cast holds because the wait has just checked the latest dialog's type.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void loginWithTheRightPasswordShowsTheLoggedInView() {
        Activity root = openAccountSection();

        // The logged-in view appears only after the server answers, hence the wait on nameView.
        login(root, "demo@example.com", "demo1234");
        ApiServerRule.idleUntil(() -> root.findViewById(R.id.nameView) != null);

        assertEquals("Alex Morgan", ((TextView) root.findViewById(R.id.nameView)).getText().toString());
        assertEquals("demo@example.com", ((TextView) root.findViewById(R.id.emailView)).getText().toString());
        // ACCOUNT_ID is set from the account the successful login returned.
        assertEquals(1L, ClientRequest.ACCOUNT_ID);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity root = openAccountSection();

        login(root, "demo@example.com", "wrong");

        // Passing null counts any new alert, since no earlier dialog needs skipping.
        assertEquals("Invalid e-mail or password.", awaitMessage(null));
        // The form stays and ACCOUNT_ID stays 0, so a refused login stores no account.
        assertNotNull(root.findViewById(R.id.loginButton));
        assertEquals(0L, ClientRequest.ACCOUNT_ID);
    }

    @Test
    public void signUpRefusesDifferentPasswordsAndLogsInAGoodOne() {
        Activity root = openAccountSection();
        root.findViewById(R.id.signUpButton).performClick();
        // The sign-up form replaces the login form; its submit button marks that it is ready.
        ApiServerRule.idleUntil(() -> root.findViewById(R.id.submitButton) != null);
        ((TextView) root.findViewById(R.id.nameEditText)).setText("Jo");
        ((TextView) root.findViewById(R.id.lastNameEditText)).setText("Bloggs");
        ((TextView) root.findViewById(R.id.emailEditText)).setText("jo@example.com");
        ((TextView) root.findViewById(R.id.passwordEditText)).setText("secret1");
        ((TextView) root.findViewById(R.id.retypePasswordEditText)).setText("secret2");

        // The retyped password differs, so submit reports an alert instead of creating the
        // account.
        root.findViewById(R.id.submitButton).performClick();
        assertEquals("The passwords do not match.", awaitMessage(null));
        // No account is stored after the mismatch.
        assertEquals(0L, ClientRequest.ACCOUNT_ID);

        // Closed as a user would before retrying; the filled form stays underneath, so only the
        // retype field is changed.
        ShadowDialog.getLatestDialog().dismiss();
        ((TextView) root.findViewById(R.id.retypePasswordEditText)).setText("secret1");
        root.findViewById(R.id.submitButton).performClick();
        // With matching passwords the new account is logged in straight away and the logged-in
        // view follows.
        ApiServerRule.idleUntil(() -> root.findViewById(R.id.nameView) != null);

        assertEquals("Jo Bloggs", ((TextView) root.findViewById(R.id.nameView)).getText().toString());
        // The id comes from the server at sign-up, so only a lower bound is checked.
        assertTrue(ClientRequest.ACCOUNT_ID > 2);
    }

    @Test
    public void recoverPasswordForAKnownEmail() {
        Activity root = openAccountSection();
        root.findViewById(R.id.forgotPasswordTextView).performClick();
        // The recovery form is an AlertDialog that holds its own email field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View reset = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The reset button starts disabled while no email is entered.
        assertFalse(reset.isEnabled());

        ((TextView) dialog.findViewById(R.id.emailEditText)).setText("demo@example.com");
        reset.performClick();

        // Passing the recovery dialog makes awaitMessage wait past it for the confirmation alert.
        assertEquals("We have sent you an e-mail with instructions to reset your password.", awaitMessage(dialog));
        // By the time the confirmation shows, the recovery dialog has been closed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCancelledFacebookSignInLeavesTheLoginForm() {
        Activity root = openAccountSection();
        root.findViewById(R.id.facebookButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = dialog.findViewById(R.id.webView);
        // The sign-in page loaded into the dialog's WebView must carry the app id from resources
        // and ask for the email scope; the URL is the failure message.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("client_id=" + root.getString(R.string.facebook_app_id)));
        assertTrue(url, url.contains("scope=email"));

        // Facebook's page sends the user back with an error when the sign-in is cancelled.
        shadowOf(webView).getWebViewClient().onPageStarted(webView,
                "https://www.facebook.com/connect/login_success.html?error=access_denied&error_description=Permissions+error", null);
        // Runs the work the WebViewClient posted, the dismiss and the toast, before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertEquals("Permissions error", ShadowToast.getTextOfLatestToast());
        // After the cancel the login form is still there.
        assertNotNull(root.findViewById(R.id.loginButton));

        // an error without a description shows its code
        root.findViewById(R.id.facebookButton).performClick();
        // Reuses the WebView and dialog from the first click, so this relies on the button showing
        // the same dialog again.
        shadowOf(webView).getWebViewClient().onPageStarted(webView,
                "https://www.facebook.com/connect/login_success.html?error=access_denied", null);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Without error_description, the toast falls back to the error code.
        assertEquals("access_denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToTheLoginForm() {
        // Builds an account locally so the section opens logged in without a server login.
        Account account = new Account();
        account.setId(1);
        account.setFirstName("Alex");
        account.setLastName("Morgan");
        account.setEmail("demo@example.com");
        // Fully qualified because android.accounts.AccountManager is imported under the same
        // simple name.
        com.garbetra.util.AccountManager.from(RuntimeEnvironment.getApplication()).login(account);
        Activity root = openAccountSection();
        // Opening the section with a stored account already sets ACCOUNT_ID to that account's id.
        assertEquals(1L, ClientRequest.ACCOUNT_ID);

        root.findViewById(R.id.logoutButton).performClick();
        // The login form returns after logout, and the logout button is gone.
        ApiServerRule.idleUntil(() -> root.findViewById(R.id.loginButton) != null);

        assertNull(root.findViewById(R.id.logoutButton));
        assertEquals(0L, ClientRequest.ACCOUNT_ID);
    }

    @Test
    public void addAccountFromTheSystemReturnsTheLoggedInAccount() throws Exception {
        // As the system does: the service that answers the authenticator intent for the app's type.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The account type is the package name, and the authenticator's XML must declare the same
        // type.
        String type = RuntimeEnvironment.getApplication().getPackageName();
        // Finds the authenticator service as the system does, through the intent filter in the
        // manifest, and takes the first match.
        ServiceInfo info = pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT),
                PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
        // Skips to the first start tag, the authenticator element, whose accountType attribute is
        // checked.
        while (xml.next() != XmlResourceParser.START_TAG) { }
        assertEquals(type, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // The caller is the system's account service, which holds this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // Loads the service class by the name registered in the manifest, so the test covers
        // whatever class is actually declared.
        Service service = Robolectric.setupService(Class.forName(info.name).asSubclass(Service.class));
        // There are two result slots. The first onResult fills slot 0 with the intent that starts
        // the login; later calls go to slot 1, the final account.
        final Bundle[] returned = new Bundle[2];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) { returned[returned[0] == null ? 0 : 1] = result; }
            public void onRequestContinued() { }
            // Any error from the authenticator fails the test with its message.
            public void onError(int code, String message) { throw new AssertionError(message); }
        };
        // Binds with the same action the account service uses and calls addAccount through the
        // binder interface; slot 0 is read right after, so the first result must arrive during
        // this call.
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(response, type, null, null, new Bundle());
        Intent authIntent = returned[0].getParcelable(AccountManager.KEY_INTENT);

        // The authenticator activity, built from that intent, starts LoginActivity for a result.
        ActivityController<AuthenticatorActivity> auth = Robolectric.buildActivity(AuthenticatorActivity.class, authIntent).setup();
        Intent loginIntent = shadowOf(auth.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ApiServerRule.idleUntil(() -> loginActivity.findViewById(R.id.loginButton) != null);
        login(loginActivity, "demo@example.com", "demo1234");
        // A successful login finishes LoginActivity with RESULT_OK and a result intent.
        ApiServerRule.idleUntil(loginActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());

        // Robolectric does not pass results between activities, so the login's result is handed to
        // the authenticator activity by hand.
        shadowOf(auth.get()).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(loginActivity).getResultIntent());

        assertTrue(auth.get().isFinishing());
        // The account is named by its email and carries the package's account type.
        assertEquals("demo@example.com", returned[1].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, returned[1].getString(AccountManager.KEY_ACCOUNT_TYPE));
    }
}
