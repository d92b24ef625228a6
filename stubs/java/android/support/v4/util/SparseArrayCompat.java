/*
 * Stand-in for the Android support library (v4): SparseArrayCompat. The etsy StaggeredGridView
 * calls put, valueAt, indexOfKey, removeAt, size and clear; the framework's SparseArray has them.
 */
package android.support.v4.util;

import android.util.SparseArray;

public class SparseArrayCompat<E> extends SparseArray<E> {
}
