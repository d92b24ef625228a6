/*
 * Robolectric tests of SplashActivity: start-up handing off to RootActivity, a pause and resume
 * while requests are held, offline retry, and previewer login with a URL and key. openRoot is the
 * shared end check: it waits for a started intent, asserts that the intent targets RootActivity
 * and that the splash is finishing, then builds the root from that intent. PreviewSplashActivity
 * changes only the package name, which makes the splash show its login fields.
 */
package com.garbetra.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.garbetra.ApiServerRule;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Tab;
import com.garbetra.ui.fragment.listing.ListingHomeFragment;
import com.garbetra.util.ConfigurationManager;
import com.tasmanianfoodguide.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static com.garbetra.ApiServerRule.idleUntil;
import static com.garbetra.ApiServerRule.whileRequestsHeld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /** A previewer build: its package name ends with com.garbetra.previewer. */
    public static class PreviewSplashActivity extends SplashActivity {
        @Override
        public String getPackageName() {
            return "com.tasmanianfoodguide.com.garbetra.previewer";
        }
    }

    private static RootActivity openRoot(SplashActivity splash) {
        // peekNextStartedActivity leaves the intent in place; getNextStartedActivity below then
        // takes it.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(RootActivity.class, next).setup().get();
    }

    @Test
    public void startShowsTheConfiguredSections() {
        RootActivity root = openRoot(Robolectric.buildActivity(SplashActivity.class).setup().get());

        // Reads the tabs from the configuration stored during start-up.
        List<Tab> tabs = ConfigurationManager.from(root).restore().getTabs();
        ListView drawer = root.findViewById(R.id.navigation);
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < drawer.getCount(); i++) {
            entries.add((String) drawer.getItemAtPosition(i));
        }
        for (Tab tab : tabs) {
            // The reviews tab's own label is not required in the drawer.
            if (!"reviews".equals(tab.getLink())) {
                assertTrue(entries.contains(tab.getLabel()));
            }
        }
        assertTrue(entries.contains(root.getString(R.string.reviews_map)));
        // For n tabs the drawer holds n + 2 entries, one of them the reviews map.
        assertEquals(tabs.size() + 2, entries.size());
        assertEquals("Listings", root.getTitle().toString());
        // The root opens on Listings with ListingHomeFragment as the container fragment.
        assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ListingHomeFragment);
    }

    @Test
    public void leavingWhileTheConfigurationLoadsOpensRootOnReturn() {
        // The pause and resume happen inside the held window, before any request is answered;
        // openRoot afterwards expects the root to start once requests go through.
        SplashActivity splash = whileRequestsHeld(
                () -> Robolectric.buildActivity(SplashActivity.class).setup().pause().resume().get());
        openRoot(splash);
    }

    private SplashActivity startOffline() {
        // Made unreachable before the build, so the first configuration load fails.
        api.setReachable(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the retry button exists; findViewById returns null until the load has
        // failed.
        idleUntil(() -> splash.findViewById(R.id.retryButton) != null);
        return splash;
    }

    @Test
    public void noConnectionShowsRetryAndRetryGoesOn() {
        SplashActivity splash = startOffline();
        assertTrue(splash.findViewById(R.id.retryButton).isShown());

        api.setReachable(true);
        splash.findViewById(R.id.retryButton).performClick();
        openRoot(splash);
    }

    @Test
    public void retryWhileStillOfflineShowsRetryAgain() {
        SplashActivity splash = startOffline();

        // While overridden, the retry's background task runs on the calling thread during the
        // click; resetting to null afterwards restores the normal executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        splash.findViewById(R.id.retryButton).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Idling delivers the task's result to the main thread, which is where the retry button is
        // shown again.
        ShadowLooper.idleMainLooper();
        assertNotNull(splash.findViewById(R.id.retryButton));
        assertTrue(splash.findViewById(R.id.retryButton).isShown());
    }

    @Test
    public void previewLoginLeftWhileRunningGoesOnOnReturn() {
        ActivityController<PreviewSplashActivity> controller = Robolectric.buildActivity(PreviewSplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ((EditText) splash.findViewById(R.id.edirectoryUrl)).setText("localhost:" + api.port());
        ((EditText) splash.findViewById(R.id.edirectoryKey)).setText("standin-key");
        // The click and the pause and resume both happen while requests are held.
        whileRequestsHeld(() -> {
            splash.findViewById(R.id.loginButton).performClick();
            return controller.pause().resume();
        });
        openRoot(splash);
    }

    @Test
    public void previewLoginRefusesAWrongKeyAndGoesOnWithTheRightOne() {
        SplashActivity splash = Robolectric.buildActivity(PreviewSplashActivity.class).setup().get();
        EditText url = splash.findViewById(R.id.edirectoryUrl);
        EditText key = splash.findViewById(R.id.edirectoryKey);
        url.setText("localhost:" + api.port());
        key.setText("wrong-key");
        splash.findViewById(R.id.loginButton).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong key leads to an alert with the generic retry message.
        assertEquals(splash.getString(R.string.something_wrong_happened_try_again_later),
                shadowOf(alert).getMessage().toString());
        alert.dismiss();
        // After the alert is dismissed, the login form stays visible for a second attempt.
        assertTrue(splash.findViewById(R.id.previewLogin).isShown());

        key.setText("standin-key");
        splash.findViewById(R.id.loginButton).performClick();
        openRoot(splash);
        assertEquals("http://localhost:" + api.port() + "/API/api3.php", ClientRequest.API_URL);
    }
}
