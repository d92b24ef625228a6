// Stand-in for Google Play Services maps (plain stand-in; only the members this app calls).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** The view a SupportMapFragment shows: its map draws itself on it and hears its taps and drags. */
final class MapCanvasView extends View {

    private final GoogleMap mMap;
    private final int mTouchSlop;
    private float mLastX, mLastY;
    private boolean mDragging;

    MapCanvasView(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMap.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mMap.cameraChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled, so pinch zoom, rotation and tilt never
        // happen here even when enabled, unlike Google Maps, whose map view supports those
        // gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || Math.hypot(event.getX() - mLastX, event.getY() - mLastY) > mTouchSlop) {
                    mMap.panBy(mLastX - event.getX(), mLastY - event.getY());
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) mMap.cameraChanged();
                else mMap.tap(event.getX(), event.getY());
                break;
        }
        return true;
    }
}
