/*
 * Stand-in for appcompat (v7): ActionBarActivity. Only the members this app calls are here,
 * written for this app. It is the support FragmentActivity with the framework's own action bar
 * (themes are the framework's, android:Theme.Holo.* with an action bar).
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    /** The framework action bar, wrapped; null when the theme has none. */
    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null && getActionBar() != null) {
            mSupportActionBar = new ActionBar(this, getActionBar());
        }
        return mSupportActionBar;
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }
}
