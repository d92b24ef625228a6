/*
 * Stand-in for appcompat (v7): ActionBar with Tab and TabListener. Only the members this app calls
 * are here, written for this app, handing on to the framework's action bar. A tab's listener gets
 * a transaction of the activity's support FragmentManager, committed after the call.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class ActionBar {

    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;

    public interface TabListener {
        void onTabSelected(Tab tab, FragmentTransaction ft);

        void onTabUnselected(Tab tab, FragmentTransaction ft);

        void onTabReselected(Tab tab, FragmentTransaction ft);
    }

    public static class Tab {
        private final FragmentActivity mActivity;
        final android.app.ActionBar.Tab mTab;

        Tab(FragmentActivity activity, android.app.ActionBar.Tab tab) {
            mActivity = activity;
            mTab = tab;
        }

        public Tab setText(int resId) {
            mTab.setText(resId);
            return this;
        }

        public Tab setCustomView(View view) {
            mTab.setCustomView(view);
            return this;
        }

        public int getPosition() {
            return mTab.getPosition();
        }

        public Tab setTabListener(final TabListener listener) {
            mTab.setTabListener(new android.app.ActionBar.TabListener() {
                @Override
                public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
                    // Each callback gets its own transaction, committed after the listener returns
                    // even when it recorded nothing; the library commits only a non-empty
                    // transaction.
                    FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                    listener.onTabSelected(Tab.this, ft);
                    ft.commit();
                }

                @Override
                public void onTabUnselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
                    FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                    listener.onTabUnselected(Tab.this, ft);
                    ft.commit();
                }

                @Override
                public void onTabReselected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction unused) {
                    FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                    listener.onTabReselected(Tab.this, ft);
                    ft.commit();
                }
            });
            return this;
        }
    }

    private final FragmentActivity mActivity;
    private final android.app.ActionBar mBar;

    ActionBar(FragmentActivity activity, android.app.ActionBar bar) {
        mActivity = activity;
        mBar = bar;
    }

    public Tab newTab() {
        return new Tab(mActivity, mBar.newTab());
    }

    public void addTab(Tab tab) {
        mBar.addTab(tab.mTab);
    }

    public void setSelectedNavigationItem(int position) {
        mBar.setSelectedNavigationItem(position);
    }

    public void setNavigationMode(int mode) {
        mBar.setNavigationMode(mode);
    }

    public void setTitle(CharSequence title) {
        mBar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        mBar.setSubtitle(subtitle);
    }

    public void setCustomView(View view) {
        mBar.setCustomView(view);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        mBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mBar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        mBar.setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        mBar.setDisplayShowTitleEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        mBar.setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayUseLogoEnabled(boolean enabled) {
        mBar.setDisplayUseLogoEnabled(enabled);
    }
}
