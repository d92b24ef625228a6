/*
 * Stand-in for the Android support library (v4): Fragment. Only the members this app calls are
 * here, written for this app. Its own base class (the framework's Fragment has final
 * getActivity/getFragmentManager); the FragmentManager of this package drives its lifecycle.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mActivity;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    Fragment mParentFragment;
    Bundle mArguments;

    int mFragmentId;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mDetached;
    boolean mFromLayout;
    int mBackStackNesting;
    int mNextAnim;
    boolean mHasMenu;
    boolean mMenuVisible = true;

    View mView;

    public Fragment() {
    }

    /** Creates the fragment named by its class name with its no-arg constructor. */
    public static Fragment instantiate(Context context, String fname, Bundle args) {
        try {
            Fragment f = (Fragment) Class.forName(fname, true, context.getClassLoader()).newInstance();
            if (args != null) {
                args.setClassLoader(f.getClass().getClassLoader());
                f.mArguments = args;
            }
            return f;
        } catch (Exception e) {
            // Throws a plain RuntimeException; the library throws Fragment.InstantiationException,
            // a RuntimeException subclass, so a catch of that type does not match here.
            throw new RuntimeException("Unable to instantiate fragment " + fname, e);
        }
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    /** The manager holding this fragment: the activity's, or the parent fragment's child manager. */
    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.mCurState = mState;
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public final boolean isAdded() {
        return mActivity != null && mAdded;
    }

    public View getView() {
        return mView;
    }

    public final Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (isAdded()) {
                mActivity.supportInvalidateOptionsMenu();
            }
        }
    }

    /** Used by the pager adapter so that only the current page adds its menu items. */
    void setMenuVisibility(boolean visible) {
        if (mMenuVisible != visible) {
            mMenuVisible = visible;
            if (mHasMenu && isAdded()) {
                mActivity.supportInvalidateOptionsMenu();
            }
        }
    }

    public void startActivity(Intent intent) {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mActivity.startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult (see FragmentActivity). */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mActivity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---- lifecycle callbacks, called by FragmentManager in this order

    public void onAttach(Activity activity) {
    }

    /**
     * Overrides that skip the super call go unnoticed here; the library throws
     * SuperNotCalledException when an override such as onCreate, onStart or onResume does not call
     * through to super.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    // ---- options menu, dispatched from the activity

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // ---- steps the FragmentManager runs; DialogFragment and ListFragment add to some

    View performCreateView(LayoutInflater inflater, ViewGroup container) {
        // Saved state is always null in this stub, unlike the library, which passes the fragment's
        // saved instance state.
        return onCreateView(inflater, container, null);
    }

    void performActivityCreated() {
        onActivityCreated(null);
    }

    void performStart() {
        onStart();
    }

    void performStop() {
        onStop();
    }

    void performDestroyView() {
        onDestroyView();
    }

    boolean performCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the menu is not visible, this stub also leaves out the child fragments' items; the
        // library skips only this fragment's own items and still dispatches to its child manager.
        if (!mMenuVisible) return false;
        boolean show = false;
        if (mHasMenu) {
            show = true;
            onCreateOptionsMenu(menu, inflater);
        }
        if (mChildFragmentManager != null) {
            show |= mChildFragmentManager.dispatchCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean performPrepareOptionsMenu(Menu menu) {
        if (!mMenuVisible) return false;
        boolean show = false;
        if (mHasMenu) {
            show = true;
            onPrepareOptionsMenu(menu);
        }
        if (mChildFragmentManager != null) {
            show |= mChildFragmentManager.dispatchPrepareOptionsMenu(menu);
        }
        return show;
    }

    boolean performOptionsItemSelected(MenuItem item) {
        if (!mMenuVisible) return false;
        if (mHasMenu && onOptionsItemSelected(item)) return true;
        return mChildFragmentManager != null && mChildFragmentManager.dispatchOptionsItemSelected(item);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{')
                .append(Integer.toHexString(System.identityHashCode(this)));
        if (mFragmentId != 0) sb.append(" id=0x").append(Integer.toHexString(mFragmentId));
        if (mTag != null) sb.append(' ').append(mTag);
        return sb.append('}').toString();
    }
}
