/*
 * Sets up process-wide state when the app starts: it forces the locale named by a string resource,
 * fills ClientRequest's static API settings and account id, starts Google Analytics, and builds a
 * Spring Social Facebook connection factory with an encrypted SQLite connection repository. Order
 * matters in onCreate, because setupClientRequest reads mAccountManager. Two broadcast receivers
 * then keep ClientRequest.MY_LOCATION and ACCOUNT_ID current. Values passed to setEdirectoryInfo
 * take effect only when setupClientRequest runs again. The Analytics tracker and instance are
 * static and stay null until onCreate has run.
 */
package com.garbetra;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.location.LocationUtils;
import com.garbetra.util.AccountManager;
import com.garbetra.util.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

import java.util.Locale;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.sqlite.SQLiteConnectionRepository;
import org.springframework.social.connect.sqlite.support.SQLiteConnectionRepositoryHelper;
import org.springframework.social.connect.support.ConnectionFactoryRegistry;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;

public class App extends Application {

    /**
     * Optional overrides for the API host and key, set through setEdirectoryInfo; while null,
     * setupClientRequest uses the string resources instead.
     */
    private static String eDirectoryUrl = null;
    private static String eDirectoryKey = null;

    /**
     * Shared AQuery image options; the static block below turns on file and memory caching and a
     * fade-in animation.
     */
    public static final ImageOptions imageOpts = new ImageOptions();

    private AccountManager mAccountManager;

    private ConnectionFactoryRegistry connectionFactoryRegistry;
    private ConnectionRepository connectionRepository;
    private SQLiteOpenHelper repositoryHelper;

    /**
     * Fires on "action:login" broadcasts and reads the account again, so ClientRequest.ACCOUNT_ID
     * follows sign-in and sign-out.
     */
    private BroadcastReceiver mAccountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setAccountId();
        }
    };

    /**
     * Copies LocationUtils.LAST_LOCATION as it is when the broadcast arrives, so later API
     * requests send the latest known position.
     */
    private BroadcastReceiver mLocationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClientRequest.MY_LOCATION = LocationUtils.LAST_LOCATION;
        }
    };

    static {
        imageOpts.fileCache = true;
        imageOpts.memCache = true;
        imageOpts.animation = AQuery.FADE_IN;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.ACTIVATED = false;
        // Applies the forced locale before anything else reads resources; a blank Configuration is
        // copied and only its locale is replaced.
        setUpDefaultLocale(new Configuration());

        // Must be assigned before setupClientRequest, because setAccountId dereferences it.
        mAccountManager = AccountManager.from(getApplicationContext());

        setupClientRequest();

        this.initializeGa();

        registerReceiver(mLocationChangeReceiver, new IntentFilter("actionLocationChanged"));
        registerReceiver(mAccountChangeReceiver, new IntentFilter("action:login"));

        // register social network connection factories for Spring Social
        connectionFactoryRegistry = new ConnectionFactoryRegistry();
        // Registers the factory under Facebook's API type, which is the key
        // getFacebookConnectionFactory uses to find it again.
        connectionFactoryRegistry.addConnectionFactory(new FacebookConnectionFactory(this.getFacebookAppId(), this.getFacebookAppSecret()));

        // initialize local db helper
        this.repositoryHelper = new SQLiteConnectionRepositoryHelper(this);
        // Stored connections are encrypted with this password and salt, so changing either would
        // leave connections already saved in the database unreadable.
        this.connectionRepository = new SQLiteConnectionRepository(this.repositoryHelper, this.connectionFactoryRegistry, Encryptors.text("password", "5cc900baeccabbbd"));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the forced locale, otherwise the system's locale in newConfig would replace it
        // after a configuration change.
        setUpDefaultLocale(newConfig);
    }

    public ConnectionRepository getConnectionRepository() {
        return connectionRepository;
    }

    // get facebook connection factory from connection registry
    public FacebookConnectionFactory getFacebookConnectionFactory() {
        // The cast holds because the Facebook factory is the only one registered in onCreate.
        return (FacebookConnectionFactory) this.connectionFactoryRegistry.getConnectionFactory(Facebook.class);
    }

    /**
     * Passing null for either value brings back the resource default the next time
     * setupClientRequest runs.
     */
    public static void setEdirectoryInfo(String url, String key) {
        App.eDirectoryUrl = url;
        App.eDirectoryKey = key;
    }

    private void setUpDefaultLocale(Configuration newConfig) {
        try {
            Resources res = getBaseContext().getResources();
            // edir_lang must look like "en_US", which splits into "en" and "US"; a value without
            // "_" throws ArrayIndexOutOfBoundsException, which the catch below logs.
            String[] arrLang = getString(R.string.edir_lang).split("_");
            Locale locale = new Locale(arrLang[0], arrLang[1].toLowerCase(Locale.US));
            Locale.setDefault(locale);
            Configuration config = new Configuration(newConfig);
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    private void setAccountId() {

        Account account = mAccountManager.getAccount();

        // Uses 0 when nobody is signed in.
        ClientRequest.ACCOUNT_ID = account != null ? account.getId() : 0L;

    }

    public void setupClientRequest() {

        ClientRequest.API_URL = "http://" + ((eDirectoryUrl != null) ? eDirectoryUrl : getString(R.string.api_url)) + "/API/api3.php";
        ClientRequest.API_KEY = (eDirectoryKey != null) ? eDirectoryKey : getString(R.string.api_key);
        ClientRequest.API_USERNAME = getString(R.string.api_username);
        ClientRequest.API_PASSWORD = getString(R.string.api_password);
        ClientRequest.EDIR_LANG = getString(R.string.edir_lang);

        setAccountId();

    }

    private String getFacebookAppId() {

        return getString(R.string.facebook_app_id);

    }

    private String getFacebookAppSecret() {

        return getString(R.string.facebook_app_secret);

    }

    /**
     * Matches any package name that ends with this suffix.
     */
    public static boolean isPreview(Context context) {
        return context.getPackageName().endsWith("com.garbetra.previewer");
    }

    // GOOGLE ANALYTICS

    private static final String GA_PROPERTY_ID = "UA-00000000-0";

    /**
     * Dispatch period in seconds.
     */
    private static final int GA_DISPATCH_PERIOD = 30;

    /**
     * Prevent hits from being sent to reports, i.e. during testing.
     */
    private static final boolean GA_IS_DRY_RUN = false;

    /**
     * Key used to store a user's tracking preferences in SharedPreferences.
     */
    private static final String TRACKING_PREF_KEY = "trackingPreference";

    /**
     * Static so the getters below work without an App reference; both are assigned in
     * initializeGa.
     */
    private static GoogleAnalytics mGa;
    private static Tracker mTracker;

    // Held here because SharedPreferences keeps its listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener mTrackingPrefListener;

    /**
     * Creates the tracker and sets how often hits are sent. It also registers a listener that
     * turns the Analytics opt-out on or off whenever the tracking preference changes.
     */
    private void initializeGa() {

        mGa = GoogleAnalytics.getInstance(this);

        mTracker = mGa.newTracker(GA_PROPERTY_ID);

        // Queued hits are sent in batches every GA_DISPATCH_PERIOD (30) seconds.
        GoogleAnalytics.getInstance(getApplicationContext()).setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        prefs.registerOnSharedPreferenceChangeListener(mTrackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(TRACKING_PREF_KEY)) {
                    // A stored true opts the app out of Analytics, and a missing value counts as
                    // false, which keeps tracking on.
                    GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
                }
            }
        });

    }

    /**
     * Returns null if called before App.onCreate.
     */
    public static Tracker getGaTracker() {
        return mTracker;
    }

    public static GoogleAnalytics getGaInstance() {
        return mGa;
    }

}
