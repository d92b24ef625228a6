/*
 * Serves the sample API data from a local ApiServer, gives the device a GPS fix and runs the app
 * from its launcher activity through the splash, the root, every drawer section, the first
 * listing's detail and its gallery. Between steps, settle() runs the main looper and waits until
 * the AsyncTask pool and AQuery have no requests left. show() then prints each screen's visible
 * text and writes its picture. The mScreen counter, shared across show() calls, numbers the
 * pictures. The finally block stops the server whether the walk ends early, finishes or throws.
 */
package com.garbetra;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.garbetra.lib.api.client.model.Listing;
import com.tasmanianfoodguide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import standin.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): not a test. It runs the API stand-in on the port that
 * R.string.api_url names, launches the manifest's launcher activity under Robolectric and prints
 * what each screen shows as the app moves on: the splash, the root screen with its sections, then
 * each section, then a featured listing's detail and its gallery, with the device placed in Hobart,
 * where the sample listings are. Each screen is also drawn to target/screens/NN-name.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    /**
     * Number of the next picture, starting at zero; while it is still zero, show() first empties
     * target/screens, so the folder only ever holds one run's pictures.
     */
    private int mScreen = 0;

    @Test
    public void start() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_url);
        // The port is all the text after the first colon of the api_url string, and parseInt needs
        // that whole remainder to be digits. The data path falls back to the working directory
        // when the basedir property is unset.
        ApiServer server = ApiServer.start(Integer.parseInt(url.substring(url.indexOf(':') + 1)),
                new File(System.getProperty("basedir", "."), "stubs/api-data.json").getPath());
        // The stream is only needed for its file descriptor in the warm-up decode, but the try
        // keeps it open until the whole walk has ended.
        try (FileInputStream image = new FileInputStream(
                new File(System.getProperty("basedir", "."), "stubs/images/red.png"))) {
            // A first decode here, on the main thread: native graphics sets up its JNI references on the first
            // one, which at times fails on AQuery's fetch threads (a StackOverflowError in a class initializer).
            BitmapFactory.decodeFileDescriptor(image.getFD());

            // The device's position: the middle of Hobart, where the sample listings are.
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(-42.8821);
            here.setLongitude(147.3272);
            here.setTime(System.currentTimeMillis());
            // Granted before any activity is built, so the app's first location read already has
            // both permissions.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The provider is enabled on the line before, so the simulated Hobart fix is reported
            // as coming from an enabled GPS provider.
            shadowOf(locationManager).simulateLocation(here);

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher class is loaded by the name in the launch intent; setup() takes the
            // activity through create, start and resume before the first print.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            show(splash, "splash");
            settle();

            // If the splash started nothing, the splash is printed a second time and the walk ends
            // there; the finally block still stops the server.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                show(splash, "splash (no next screen)");
                return;
            }
            Activity root = open(next);
            settle();
            show(root, "root");

            // The drawer is forced visible because printTexts skips any view that is not VISIBLE,
            // and the section names would otherwise not print.
            ListView drawer = root.findViewById(R.id.navigation);
            drawer.setVisibility(View.VISIBLE);
            settle();
            show(root, "sections");
            // Each drawer row is clicked in turn, with its index as both position and id. A
            // RuntimeException is printed with at most its first four stack frames, and the loop
            // goes on to the next section.
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                String name = "section " + drawer.getAdapter().getItem(i);
                try {
                    drawer.performItemClick(drawer, i, i);
                    settle();
                    show(root, name);
                } catch (RuntimeException e) {
                    System.out.println();
                    System.out.println("=== " + name + " FAILED: " + e);
                    for (int j = 0; j < e.getStackTrace().length && j < 4; j++) {
                        System.out.println("      at " + e.getStackTrace()[j]);
                    }
                }
            }

            // Going back to the first section puts the list that R.id.listView names on screen
            // before a listing is picked from it.
            drawer.performItemClick(drawer, 0, 0);
            settle();
            ListView home = root.findViewById(R.id.listView);
            int row = 0;
            while (!(home.getItemAtPosition(row) instanceof Listing)) row++;
            // Section clicks may have queued started intents, so the queue is emptied first; the
            // next read then returns the intent from the listing click.
            shadowOf(root).clearNextStartedActivities();
            home.performItemClick(home, row, row);
            Activity detail = open(shadowOf(root).getNextStartedActivity());
            settle();
            show(detail, "listing detail");
            detail.findViewById(R.id.image).performClick();
            Activity gallery = open(shadowOf(detail).getNextStartedActivity());
            settle();
            show(gallery, "listing gallery");
        } finally {
            server.stop();
        }
    }

    /**
     * Builds and sets up whatever activity class the intent's component names, the same way the
     * splash was launched.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the main looper until no request or image fetch is left in flight and the screen has settled. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The loop gives up after 20 seconds of wall time. Otherwise it ends after three quiet
        // rounds in a row, and each round advances the looper clock by 500 ms. So at least 1.5 s
        // of looper time passes even when nothing is pending.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Work still running or queued on the AsyncTask pool, or an AQuery callback still
            // active, resets the quiet count.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || AbstractAjaxCallback.getActiveCount() > 0) {
                quiet = 0;
                // idleFor only moves the looper's clock, so a short real sleep gives the
                // background fetch threads time to finish.
                Thread.sleep(20);
            } else {
                quiet++;
            }
        }
    }

    private void show(Activity activity, String name) throws Exception {
        System.out.println();
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor, "  ");

        // A window that has not been laid out has zero size; its text is still printed, but no
        // picture is drawn and the counter does not advance.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            if (mScreen == 0 && dir.isDirectory()) {
                for (File old : dir.listFiles()) {
                    old.delete();
                }
            }
            dir.mkdirs();
            // Each run of characters other than letters and digits becomes one underscore; with
            // mScreen at 5, "listing detail" is written as 05-listing_detail.png.
            File file = new File(dir, String.format("%02d-%s.png", mScreen++, name.replaceAll("[^A-Za-z0-9]+", "_")));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  [" + file + "]");
        }
    }

    private static void printTexts(View view, String indent) {
        // A hidden or gone view ends the walk for its whole subtree, because its children are
        // never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and line breaks become spaces so each TextView prints on
            // one line; the indent stays the same at every depth.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
