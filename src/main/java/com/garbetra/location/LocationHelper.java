/*
 * Connects an ActionBarActivity to the Google Play services location client and rebroadcasts each
 * location inside the app. The host must forward its lifecycle callbacks, calling onCreate first
 * because it builds the request, preferences and client the other methods use. onStart connects,
 * and onStop removes updates and disconnects. On connection the last known location is broadcast,
 * and later updates take the same sendBroadcastLocation path, which also stores them in
 * LocationUtils.LAST_LOCATION. A connection failure either launches a resolution activity, whose
 * OK result starts periodic updates, or shows an error dialog.
 */
package com.garbetra.location;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public final class LocationHelper implements LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * Receivers filter on this action and read the Location from the extra named location.
     */
    public static final String ACTION_LOCATION_CHANGED = "actionLocationChanged";
    private final ActionBarActivity mActivity;
    private LocationClient mLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Saved to preferences in onPause and read back in onResume.
     */
    boolean mUpdatesRequested = false;
    SharedPreferences mPrefs;

    public LocationHelper(ActionBarActivity activity) {
        mActivity = activity;
    }

    /**
     * With LocationUtils' values, the request asks for an update every 5000 ms and accepts them no
     * faster than every 1000 ms.
     */
    public void onCreate(Bundle savedInstanceState) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(LocationUtils.UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(LocationUtils.FAST_INTERVAL_CEILING_IN_MILLISECONDS);
        mUpdatesRequested = false;
        mPrefs = mActivity.getSharedPreferences(LocationUtils.SHARED_PREFERENCES, Activity.MODE_PRIVATE);
        mLocationClient = new LocationClient(mActivity, this, this);
    }

    public void onStop() {
        // Updates are removed only while the client is connected, but disconnect is called either
        // way.
        if (mLocationClient.isConnected()) {
            stopPeriodicUpdates();
        }
        mLocationClient.disconnect();
    }

    public void onPause() {
        mPrefs.edit().putBoolean(LocationUtils.KEY_UPDATES_REQUESTED, mUpdatesRequested).commit();
    }

    public void onStart() {
        mLocationClient.connect();
    }

    public void onResume() {
        // On first run the key is absent, so false is written and the field keeps its current
        // value.
        if (mPrefs.contains(LocationUtils.KEY_UPDATES_REQUESTED)) {
            mUpdatesRequested = mPrefs.getBoolean(LocationUtils.KEY_UPDATES_REQUESTED, false);
        } else {
            mPrefs.edit().putBoolean(LocationUtils.KEY_UPDATES_REQUESTED, false).commit();
        }
    }

    /**
     * The host activity must pass its own onActivityResult here. Only an OK result for
     * CONNECTION_FAILURE_RESOLUTION_REQUEST starts periodic updates, and any other code or result
     * is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case LocationUtils.CONNECTION_FAILURE_RESOLUTION_REQUEST:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startPeriodicUpdates();
                        break;
                }
                break;
        }
    }

    /**
     * When Play services is unavailable, this shows an error dialog and returns null. Otherwise
     * the client's last location also replaces LocationUtils.LAST_LOCATION.
     */
    public Location getLocation() {
        if (servicesConnected()) {
            LocationUtils.LAST_LOCATION = mLocationClient.getLastLocation();
            return LocationUtils.LAST_LOCATION;
        }
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The broadcast is sent even when getLocation returns null.
        sendBroadcastLocation(getLocation());
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onLocationChanged(Location location) {
        sendBroadcastLocation(location);
    }


    private void sendBroadcastLocation(Location location) {
        LocationUtils.LAST_LOCATION = location;
        Intent intent = new Intent();
        intent.setAction(ACTION_LOCATION_CHANGED);
        // Limiting the intent to this app's package keeps receivers in other apps from getting it.
        intent.setPackage(mActivity.getPackageName());
        intent.putExtra("location", location);
        mActivity.sendBroadcast(intent);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // The resolution's outcome returns to the activity under request code 9000, which
                // onActivityResult matches.
                connectionResult.startResolutionForResult(
                        mActivity,
                        LocationUtils.CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(connectionResult.getErrorCode());
        }
    }

    private void startPeriodicUpdates() {
        mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    private void stopPeriodicUpdates() {
        mLocationClient.removeLocationUpdates(this);
    }

    private void showErrorDialog(int errorCode) {
        // Uses the same request code so a result from this dialog also reaches the
        // onActivityResult branch.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, mActivity, LocationUtils.CONNECTION_FAILURE_RESOLUTION_REQUEST);

        if (errorDialog != null) {
            ErrorDialogFragment errorFragment = new LocationHelper.ErrorDialogFragment();

            errorFragment.setDialog(errorDialog);

            errorFragment.show(mActivity.getSupportFragmentManager(), LocationUtils.APPTAG);
        }
    }

    /**
     * The dialog is held only in memory, so after the fragment is recreated (for example on
     * rotation) onCreateDialog returns null; the fragment then shows no dialog at all.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        private Dialog mDialog = null;

        public ErrorDialogFragment() {
            super();
        }

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (mDialog == null) {
                setShowsDialog(false);
            }
            return mDialog;
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other code shows the library's error
     * dialog, when one exists, with request code 0, which onActivityResult does not match.
     */
    private boolean servicesConnected() {
        boolean rtn = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode == ConnectionResult.SUCCESS) {
            rtn = true;
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, 0);
            if (dialog != null) {
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                errorFragment.show(mActivity.getSupportFragmentManager(), LocationUtils.APPTAG);
            }
        }
        return rtn;
    }

}
