// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An image for a marker or ground overlay: a bitmap, or a drawable resource decoded on first use. */
public final class BitmapDescriptor {

    private final int mResId;
    private Bitmap mBitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        mResId = resId;
        mBitmap = bitmap;
    }

    /** The image (null for a resource that is no bitmap); used by the stand-in's map view. */
    public Bitmap toBitmap(Resources res) {
        if (mBitmap == null) mBitmap = BitmapFactory.decodeResource(res, mResId);
        return mBitmap;
    }
}
