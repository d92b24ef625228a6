// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment showing a map. Its GoogleMap is there from the start (so getMap never returns null);
 * it measures, draws and takes touches on the fragment's view once that is created.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMapOptions mOptions = new GoogleMapOptions();
    private GoogleMap mMap;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment f = new SupportMapFragment();
        // Not in the arguments as in the real fragment: a recreated fragment gets defaults.
        f.mOptions = options;
        return f;
    }

    public GoogleMap getMap() {
        if (mMap == null) mMap = new GoogleMap(mOptions);
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMap().mView = new MapCanvasView(inflater.getContext(), getMap());
        return getMap().mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMap().mView = null;
    }
}
