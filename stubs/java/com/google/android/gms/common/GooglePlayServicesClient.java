// Stand-in for Google Play Services common (plain stand-in; only the members this app calls).
package com.google.android.gms.common;

import android.os.Bundle;

/** A client of the services; its callbacks tell of connecting and of a failed connection. */
public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
