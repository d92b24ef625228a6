// Stand-in for Google Play Services location (plain stand-in; only the members this app calls):
// it hands on to the framework LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects at once (posted, as the real client answers later), gives the newest last known
 * location of the enabled providers, and forwards the framework's updates to the listeners.
 */
public class LocationClient {

    private final Context mContext;
    private final LocationManager mManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
    private boolean mConnecting;
    private boolean mConnected;

    /** The stand-in's services are always there, so the failure listener is never called. */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mContext = context;
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) return;
                mConnecting = false;
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        for (android.location.LocationListener l : mListeners.values()) mManager.removeUpdates(l);
        mListeners.clear();
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Works unconnected; the real client throws IllegalStateException then.
     */
    public Location getLastLocation() {
        Location best = null;
        for (String provider : mManager.getProviders(true)) {
            Location l = mManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    /** High accuracy listens to GPS, any other priority to the network provider. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        // No connected check, unlike the real client, which throws IllegalStateException.
        boolean high = request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY;
        android.location.LocationRequest frameworkRequest = new android.location.LocationRequest.Builder(request.mInterval)
                .setMinUpdateIntervalMillis(request.mFastestInterval)
                .setQuality(high ? android.location.LocationRequest.QUALITY_HIGH_ACCURACY
                        : android.location.LocationRequest.QUALITY_BALANCED_POWER_ACCURACY)
                .build();
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        removeLocationUpdates(listener);
        mListeners.put(listener, forward);
        // Updates arrive on the main thread, not the caller's looper.
        mManager.requestLocationUpdates(high ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                frameworkRequest, mContext.getMainExecutor(), forward);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = mListeners.remove(listener);
        if (forward != null) mManager.removeUpdates(forward);
    }
}
