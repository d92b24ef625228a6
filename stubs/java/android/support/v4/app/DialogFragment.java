/*
 * Stand-in for the Android support library (v4): DialogFragment. Only the members this app calls
 * are here, written for this app. Added without a container (show), it puts its view (if any) in
 * the dialog from onCreateDialog, shows the dialog while started and is removed again by dismiss
 * or when the dialog is dismissed.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private Dialog mDialog;
    private boolean mViewDestroyed;
    private boolean mDismissed = true;
    private int mBackStackId = -1;
    private boolean mShowsDialog = true;

    public DialogFragment() {
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public int show(FragmentTransaction transaction, String tag) {
        mDismissed = false;
        transaction.add(this, tag);
        mBackStackId = transaction.commit();
        return mBackStackId;
    }

    public void dismiss() {
        if (mDismissed) return;
        mDismissed = true;
        if (mDialog != null) mDialog.dismiss();
        FragmentManager fm = getFragmentManager();
        if (fm == null) return;
        if (mBackStackId >= 0) {
            fm.popBackStack(mBackStackId);
            mBackStackId = -1;
        } else {
            fm.beginTransaction().remove(this).commit();
        }
    }

    public void setShowsDialog(boolean showsDialog) {
        mShowsDialog = showsDialog;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * The dialog gets the context's default theme here; the library builds it as new
     * Dialog(getActivity(), getTheme()), using the theme set through setStyle.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) dismiss();
    }

    private boolean showsDialog() {
        return mShowsDialog && mContainerId == 0;
    }

    @Override
    View performCreateView(LayoutInflater inflater, ViewGroup container) {
        if (!showsDialog()) return super.performCreateView(inflater, container);
        mViewDestroyed = false;
        // Always passes null as the saved state, where the library passes the fragment's saved
        // instance state.
        mDialog = onCreateDialog(null);
        return super.performCreateView(mDialog != null
                ? LayoutInflater.from(mDialog.getContext()) : inflater, null);
    }

    @Override
    void performActivityCreated() {
        super.performActivityCreated();
        if (!showsDialog() || mDialog == null) return;
        View view = getView();
        if (view != null) mDialog.setContentView(view);
        mDialog.setOwnerActivity(getActivity());
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    void performStop() {
        super.performStop();
        if (mDialog != null) mDialog.hide();
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
