/*
 * Stand-in for the Android support library (v4): FragmentTransaction. Only the members this app
 * calls are here, written for this app. It records its operations; commit hands it to its
 * FragmentManager, which runs it later on the main looper. When added to the back stack it is
 * kept there and run backwards when popped.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_DETACH = 4;
    private static final int OP_ATTACH = 5;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int enterAnim;
        /** For replace: the fragments it took out of the container. */
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment, int enterAnim) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.enterAnim = enterAnim;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mAddToBackStack;
    private boolean mCommitted;
    private int mEnterAnim;
    int mIndex = -1;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return addOp(OP_ADD, containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) throw new IllegalArgumentException("Must use non-zero containerViewId");
        return addOp(OP_REPLACE, containerViewId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment, 0));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(OP_DETACH, fragment, 0));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(OP_ATTACH, fragment, 0));
        return this;
    }

    /** The enter animation plays on the views of the fragments this transaction adds. */
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        // The exit animation is ignored here, while the library plays it on the views of fragments
        // this transaction removes.
        mEnterAnim = enter;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        // The name is ignored, so popping the back stack by name is not possible in this stub.
        mAddToBackStack = true;
        return this;
    }

    /** Schedules the transaction; returns its back stack index, or -1 when not added to it. */
    public int commit() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
        mIndex = mAddToBackStack ? mManager.allocBackStackIndex() : -1;
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
        return mIndex;
    }

    /** As commit; this stand-in saves no state, so there is no state to lose. */
    public int commitAllowingStateLoss() {
        return commit();
    }

    private FragmentTransaction addOp(int cmd, int containerViewId, Fragment fragment, String tag) {
        // A new tag overwrites any old one here, while the library throws when a fragment already
        // has a different tag.
        if (tag != null) fragment.mTag = tag;
        fragment.mContainerId = containerViewId;
        fragment.mFragmentId = containerViewId;
        mOps.add(new Op(cmd, fragment, mEnterAnim));
        return this;
    }

    /** Removing, attaching or detaching a fragment acts on the manager that holds it. */
    private FragmentManager ownerOf(Fragment f) {
        return f.mFragmentManager != null ? f.mFragmentManager : mManager;
    }

    private void execute() {
        for (Op op : mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    f.mNextAnim = op.enterAnim;
                    mManager.addFragment(f);
                    break;
                case OP_REPLACE:
                    for (Fragment old : new ArrayList<>(mManager.mAdded)) {
                        if (old != f && old.mContainerId == f.mContainerId) {
                            mManager.removeFragment(old);
                            op.removed.add(old);
                        }
                    }
                    f.mNextAnim = op.enterAnim;
                    mManager.addFragment(f);
                    break;
                case OP_REMOVE:
                    ownerOf(f).removeFragment(f);
                    break;
                case OP_DETACH:
                    ownerOf(f).detachFragment(f);
                    break;
                case OP_ATTACH:
                    ownerOf(f).attachFragment(f);
                    break;
            }
        }
        if (mAddToBackStack) {
            bumpNesting(1);
            mManager.mBackStack.add(this);
        }
        syncOwners();
    }

    /** Undoes the operations, last first (the manager then moves the fragments). */
    void popFromBackStack() {
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case OP_ADD:
                    mManager.removeFragment(f);
                    break;
                case OP_REPLACE:
                    mManager.removeFragment(f);
                    for (Fragment old : op.removed) mManager.addFragment(old);
                    break;
                case OP_REMOVE:
                    ownerOf(f).addFragment(f);
                    break;
                case OP_DETACH:
                    ownerOf(f).attachFragment(f);
                    break;
                case OP_ATTACH:
                    ownerOf(f).detachFragment(f);
                    break;
            }
        }
        bumpNesting(-1);
        syncOwners();
    }

    private void bumpNesting(int by) {
        for (Op op : mOps) {
            op.fragment.mBackStackNesting += by;
            for (Fragment old : op.removed) old.mBackStackNesting += by;
        }
    }

    private void syncOwners() {
        for (Op op : mOps) {
            FragmentManager owner = ownerOf(op.fragment);
            if (owner != mManager) owner.moveToState(owner.mCurState);
        }
        mManager.moveToState(mManager.mCurState);
    }
}
