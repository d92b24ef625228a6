package com.garbetra.util;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * A closed outline of screen points: a Path to draw, and a test of whether a point lies inside it.
 */
public class Polygon extends Path {

    private int[] mXs;
    private int[] mYs;
    private int mCount;

    public Polygon(int npoints) {
        // At least 1, so doubling in addPoint never leaves a zero-length array.
        mXs = new int[Math.max(npoints, 1)];
        mYs = new int[Math.max(npoints, 1)];
    }

    public void addPoint(int x, int y) {
        if (mCount == mXs.length) {
            // Grows to twice the size, e.g. 4 to 8 on the fifth point.
            mXs = java.util.Arrays.copyOf(mXs, mCount * 2);
            mYs = java.util.Arrays.copyOf(mYs, mCount * 2);
        }
        mXs[mCount] = x;
        mYs[mCount] = y;
        if (mCount == 0) {
            moveTo(x, y);
        } else {
            lineTo(x, y);
        }
        mCount++;
    }

    /**
     * The smallest rectangle holding every point.
     */
    public RectF getBounds() {
        RectF bounds = new RectF();
        for (int i = 0; i < mCount; i++) {
            // With no points the result is an empty rectangle at 0,0.
            if (i == 0) {
                bounds.set(mXs[i], mYs[i], mXs[i], mYs[i]);
            } else {
                bounds.union(mXs[i], mYs[i]);
            }
        }
        return bounds;
    }

    /**
     * Even-odd rule: a ray from the point to the right crosses the outline an odd number of times.
     */
    public boolean inside(Point p) {
        boolean inside = false;
        // j trails i, so the first edge runs from the last point to the first and closes the
        // outline. With no points the loop does not run and the result is false.
        for (int i = 0, j = mCount - 1; i < mCount; j = i++) {
            // The y test makes mYs[i] and mYs[j] differ, so the division is never by zero.
            if ((mYs[i] > p.y) != (mYs[j] > p.y)
                    && p.x < (double) (mXs[j] - mXs[i]) * (p.y - mYs[i]) / (mYs[j] - mYs[i]) + mXs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
