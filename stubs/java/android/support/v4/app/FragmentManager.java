/*
 * Stand-in for the Android support library (v4): FragmentManager. Only the members this app calls
 * are here, written for this app. One manager belongs to each FragmentActivity and one (the child
 * manager) to each fragment that asks for it; it keeps the added fragments, runs committed
 * transactions (posted to the main looper, or at once through executePendingTransactions and when
 * the host starts), keeps the back stack and moves each fragment through its lifecycle to the
 * state of its host.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Concrete here; in the library FragmentManager is abstract and the instance is an internal
 * subclass.
 */
public class FragmentManager {

    private final FragmentActivity mHostActivity;
    /** The fragment whose child manager this is; null for the activity's own manager. */
    final Fragment mParent;

    /** Every fragment this manager holds: added, detached, or kept by a back stack entry. */
    final ArrayList<Fragment> mActive = new ArrayList<>();
    /** Added and not detached, in the order they were added (menus are built in this order). */
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private int mNextBackStackIndex;

    int mCurState = Fragment.INITIALIZING;
    private boolean mExecuting;
    private boolean mDestroyed;
    private boolean mNeedMenuInvalidate;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecPending = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mHostActivity = activity;
        mParent = parent;
    }

    FragmentActivity activity() {
        return mParent != null ? mParent.mActivity : mHostActivity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        return execPendingActions();
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) return mAdded.get(i);
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            if (mActive.get(i).mFragmentId == id) return mActive.get(i);
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            if (tag.equals(mActive.get(i).mTag)) return mActive.get(i);
        }
        return null;
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    /** Pops the top back stack entry; like commit, this runs later on the main looper. */
    public void popBackStack() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                popBackStackState(-1);
            }
        });
    }

    /** Pops every entry down to and including the one committed with this index. */
    void popBackStack(final int index) {
        // Always includes the entry with this index; the library's popBackStack(id, flags)
        // includes it only with POP_BACK_STACK_INCLUSIVE.
        enqueue(new Runnable() {
            @Override
            public void run() {
                popBackStackState(index);
            }
        });
    }

    boolean popBackStackImmediate() {
        execPendingActions();
        return popBackStackState(-1);
    }

    // ---- transactions

    int allocBackStackIndex() {
        return mNextBackStackIndex++;
    }

    void enqueue(Runnable action) {
        // After destroy the action is dropped without notice, and a commit after the state is
        // saved is not checked; the library throws IllegalStateException in both cases.
        if (mDestroyed) return;
        mPending.add(action);
        if (mPending.size() == 1) {
            mHandler.post(mExecPending);
        }
    }

    boolean execPendingActions() {
        // A nested call returns false here; the library throws IllegalStateException on recursive
        // entry and when called off the main thread.
        if (mExecuting || mDestroyed) return false;
        boolean didSomething = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                ArrayList<Runnable> actions = new ArrayList<>(mPending);
                mPending.clear();
                mHandler.removeCallbacks(mExecPending);
                for (Runnable action : actions) {
                    action.run();
                }
                didSomething = true;
            }
        } finally {
            mExecuting = false;
        }
        return didSomething;
    }

    private boolean popBackStackState(int index) {
        if (mBackStack.isEmpty()) return false;
        if (index < 0) {
            mBackStack.remove(mBackStack.size() - 1).popFromBackStack();
        } else {
            boolean popped = false;
            while (!mBackStack.isEmpty() && mBackStack.get(mBackStack.size() - 1).mIndex >= index) {
                mBackStack.remove(mBackStack.size() - 1).popFromBackStack();
                popped = true;
            }
            if (!popped) return false;
        }
        return true;
    }

    void addFragment(Fragment f) {
        if (!mActive.contains(f)) mActive.add(f);
        f.mFragmentManager = this;
        f.mAdded = true;
        if (!f.mDetached && !mAdded.contains(f)) {
            mAdded.add(f);
            noteMenu(f);
        }
    }

    void removeFragment(Fragment f) {
        if (!mActive.contains(f)) return;
        f.mAdded = false;
        if (mAdded.remove(f)) noteMenu(f);
    }

    void detachFragment(Fragment f) {
        if (f.mDetached) return;
        f.mDetached = true;
        if (mAdded.remove(f)) noteMenu(f);
    }

    void attachFragment(Fragment f) {
        if (!f.mDetached) return;
        f.mDetached = false;
        if (f.mAdded && !mAdded.contains(f)) {
            mAdded.add(f);
            noteMenu(f);
        }
    }

    private void noteMenu(Fragment f) {
        if (f.mHasMenu && f.mMenuVisible) mNeedMenuInvalidate = true;
    }

    // ---- lifecycle

    /** Brings every fragment this manager holds to the given state (as far as each may go). */
    void moveToState(int newState) {
        mCurState = newState;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveFragmentToState(f, targetState(f));
        }
        if (mNeedMenuInvalidate && activity() != null) {
            mNeedMenuInvalidate = false;
            activity().supportInvalidateOptionsMenu();
        }
    }

    private int targetState(Fragment f) {
        if (f.mAdded) {
            return f.mDetached ? Math.min(mCurState, Fragment.CREATED) : mCurState;
        }
        // removed: kept without a view while a back stack entry can bring it back
        return f.mBackStackNesting > 0 ? Math.min(mCurState, Fragment.CREATED) : Fragment.INITIALIZING;
    }

    void dispatchDestroy() {
        moveToState(Fragment.INITIALIZING);
        mDestroyed = true;
        mPending.clear();
        mHandler.removeCallbacks(mExecPending);
    }

    /** A fragment from a layout's fragment tag: created with its view at once (see FragmentActivity). */
    void addLayoutFragment(Fragment f) {
        addFragment(f);
        moveFragmentToState(f, Math.max(Fragment.CREATED, targetState(f)));
    }

    void moveFragmentToState(Fragment f, int target) {
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mActivity = activity();
                    f.mParentFragment = mParent;
                    f.mFragmentManager = this;
                    f.onAttach(f.mActivity);
                    // Saved state is always null: this stub never saves or restores fragment
                    // state, unlike the library, which restores fragments when the activity is
                    // recreated.
                    f.onCreate(null);
                    f.mState = Fragment.CREATED;
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.moveToState(Fragment.CREATED);
                    }
                    if (f.mFromLayout) {
                        f.mView = f.performCreateView(f.mActivity.getLayoutInflater(), null);
                        if (f.mView != null) f.onViewCreated(f.mView, null);
                    }
                    break;
                case Fragment.CREATED:
                    if (!f.mFromLayout) {
                        ViewGroup container = null;
                        if (f.mContainerId != 0) {
                            container = findContainer(f.mContainerId);
                            if (container == null) {
                                throw new IllegalArgumentException("No view found for id 0x"
                                        + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                            }
                        }
                        f.mView = f.performCreateView(f.mActivity.getLayoutInflater(), container);
                        if (f.mView != null) {
                            if (container != null) {
                                container.addView(f.mView);
                                if (f.mNextAnim != 0) {
                                    f.mView.startAnimation(AnimationUtils.loadAnimation(f.mActivity, f.mNextAnim));
                                }
                            }
                            f.onViewCreated(f.mView, null);
                        }
                    }
                    f.mNextAnim = 0;
                    f.performActivityCreated();
                    f.mState = Fragment.ACTIVITY_CREATED;
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.execPendingActions();
                        f.mChildFragmentManager.moveToState(Fragment.ACTIVITY_CREATED);
                    }
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    f.mState = Fragment.STARTED;
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.execPendingActions();
                        f.mChildFragmentManager.moveToState(Fragment.STARTED);
                    }
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    f.mState = Fragment.RESUMED;
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.moveToState(Fragment.RESUMED);
                    }
                    break;
                default:
                    return;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.moveToState(Fragment.STARTED);
                    }
                    f.onPause();
                    f.mState = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.moveToState(Fragment.ACTIVITY_CREATED);
                    }
                    f.performStop();
                    f.mState = Fragment.ACTIVITY_CREATED;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.moveToState(Fragment.CREATED);
                    }
                    f.performDestroyView();
                    // The view is removed at once; the library first plays the transaction's exit
                    // animation.
                    if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    }
                    f.mView = null;
                    f.mState = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    if (f.mChildFragmentManager != null) {
                        f.mChildFragmentManager.dispatchDestroy();
                        f.mChildFragmentManager = null;
                    }
                    f.onDestroy();
                    f.onDetach();
                    f.mState = Fragment.INITIALIZING;
                    if (!f.mAdded) {
                        mActive.remove(f);
                        f.mActivity = null;
                        f.mParentFragment = null;
                        f.mFragmentManager = null;
                    }
                    break;
                default:
                    return;
            }
        }
    }

    /** Containers are looked up in the host's views: the activity's, or the parent fragment's. */
    private ViewGroup findContainer(int id) {
        View v;
        if (mParent != null) {
            v = mParent.mView != null ? mParent.mView.findViewById(id) : null;
        } else {
            v = mHostActivity.findViewById(id);
        }
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    // ---- options menu

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Fragments that had items in the previous menu but are left out now get no
        // onDestroyOptionsMenu call, which the library makes.
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            show |= f.performCreateOptionsMenu(menu, inflater);
        }
        return show;
    }

    boolean dispatchPrepareOptionsMenu(Menu menu) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            show |= f.performPrepareOptionsMenu(menu);
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.performOptionsItemSelected(item)) return true;
        }
        return false;
    }
}
