/*
 * Stand-in for the Android support library (v4): ViewCompat. Only the members the etsy
 * StaggeredGridView calls are here, handing on to the framework's View.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean hasTransientState(View view) {
        return view.hasTransientState();
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
