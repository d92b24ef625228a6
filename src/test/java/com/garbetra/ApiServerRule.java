// Runs the stand-in for the directory site's API server (standin.api.ApiServer) around each test.
package com.garbetra;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.BaseResult;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.ConfigurationResult;
import com.garbetra.util.ConfigurationManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.api.ApiServer;

/**
 * Starts the API stand-in on a free port with a fresh copy of stubs/api-data.json before each
 * test, points the app at it, and stops it after the test.
 */
public class ApiServerRule extends ExternalResource {

    private static final String KEY = "standin-key";

    private ApiServer mServer;

    @Override
    protected void before() throws Throwable {
        // basedir falls back to the working directory when the property is not set.
        File data = new File(System.getProperty("basedir", "."), "stubs/api-data.json");
        // Port 0 lets the server take any free port; port() reports which one.
        mServer = ApiServer.start(0, data.getPath());
        setReachable(true);
    }

    /** Points the app at the stand-in, or at a site name that cannot be resolved. */
    public void setReachable(boolean reachable) {
        // The .invalid top-level name is reserved and never resolves, so requests fail without any
        // network.
        App.setEdirectoryInfo(reachable ? "localhost:" + mServer.port() : "no-such-host.invalid", KEY);
        ((App) RuntimeEnvironment.getApplication()).setupClientRequest();
    }

    @Override
    protected void after() {
        mServer.stop();
        // Cleared so a later test does not reach a stopped server.
        App.setEdirectoryInfo(null, null);
    }

    public int port() {
        return mServer.port();
    }

    /**
     * What the splash does: loads the configuration through the app's ClientRequest and stores
     * results[0] with ConfigurationManager, for tests that start on a later screen.
     */
    public Configuration loadConfiguration() {
        ConfigurationResult result = send(new ClientRequest.Builder(ConfigurationResult.class).create(), false);
        // get(0) throws when the server returns no results, which fails the test.
        Configuration configuration = result.getResults().get(0);
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).store(configuration);
        return configuration;
    }

    /**
     * Sends the request as the app does (GET, or POST for the account and add calls) and returns
     * what its listener got; a failure or cancel fails the test.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseResult<?>> T send(ClientRequest request, boolean post) {
        // An array, because the anonymous listener can only write to effectively final locals; a
        // Throwable here means the request failed or was cancelled.
        final Object[] outcome = new Object[1];
        request.setRequestListener(new RequestListener<T>() {
            @Override
            public void onSuccess(T result) {
                outcome[0] = result;
            }

            @Override
            public void onFail(Throwable throwable) {
                outcome[0] = throwable;
            }

            @Override
            public void onCancel() {
                outcome[0] = new IllegalStateException("request cancelled");
            }
        });
        if (post) {
            request.asyncPost();
        } else {
            request.asyncGet();
        }
        // A success with a null result looks like no answer yet and ends in the timeout.
        idleUntil(() -> outcome[0] != null);
        if (outcome[0] instanceof Throwable) {
            throw new AssertionError("request failed", (Throwable) outcome[0]);
        }
        return (T) outcome[0];
    }

    /**
     * Runs the main looper until the condition holds (requests answer on background threads and
     * report on the main looper); fails after thirty seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Idling runs what the background threads have posted. The short sleep lets them make
            // progress between rounds.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the steps while the app's requests are held back, as if none had returned yet, then
     * lets the held requests run; returns what the steps return.
     */
    public static <T> T whileRequestsHeld(Supplier<T> steps) {
        List<Runnable> held = new ArrayList<Runnable>();
        // Tasks are added to the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            return steps.get();
        } finally {
            // The normal executor is restored before the held tasks run, so anything they start
            // runs normally, even when the steps throw.
            ShadowPausedAsyncTask.overrideExecutor(null);
            // Held tasks run on this thread in the order they were submitted.
            held.forEach(Runnable::run);
        }
    }
}
