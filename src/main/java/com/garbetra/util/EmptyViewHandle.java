package com.garbetra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tasmanianfoodguide.R;

/**
 * Utility class to add or remove an EmptyView associated one explicit AbsListView, that
 * will be available to show when the list is empty.<br/>
 * <br/>
 * It is possible to define a default ProgressView that appears when the developer wants to display
 * the container views the progress view for fetching data.<br/>
 * <br/>
 * EmptyViewHandle will modify the VISIBILITY into the container of the ProgressView, and must be used
 * in a changing way.<br/>
 * <br/>
 * This class added the EmptyView or ProgressView (only in case the container does not contain the
 * views) in the same container that AbsListView is (using mList.getParent()).<br/>
 * <br/>
 * Important: container for the AbsListView must contain the ProgressView and EmptyView.<br/>
 * <br/>
 * To remove all the "EmptyViews" from the container the developer can use the function:
 * {@link #removeViews()}.<br/>
 * The methods to add the respective View are:<br/>
 * <ul>
 * <li>{@link #displayProgressView()} and</li>
 * <li>{@link #displayEmptyView()}</li>
 * </ul>
 */
public class EmptyViewHandle {

  /**
   * Captured once in the constructor, so the list must already be attached to a ViewGroup parent
   * when the handle is created.
   */
  private ViewGroup mParentOfListView;

  private Context mContext;
  private AbsListView mListView;
  private View mEmptyView;
  private View mProgressView;


  /**
   * Creates the holder for the View that is EmptyView.
   * 
   * @param listView
   * @param emptyView
   */
  public EmptyViewHandle(AbsListView listView, View emptyView) {
    // Shows a progress view or an empty view beside an AbsListView by adding it to the list's
    // parent and registering it as the list's empty view.
    mListView = listView;
    mParentOfListView = (ViewGroup) mListView.getParent();
    mContext = mListView.getContext();

    // Inflated the default ProgressView.
    View defaultProgressView = LayoutInflater.from(mContext).inflate(R.layout.custom_progress_view, mListView, false);
    // Adding the default ProgressView and the EmptyView to be managed.
    setProgressView(defaultProgressView);
    setEmptyView(emptyView);
  }

  /**
   * Creates the holder without an EmptyView; only the default ProgressView is managed.
   * 
   * @param listView
   */
  public EmptyViewHandle(AbsListView listView) {
    this(listView, null);
  }

  /**
   * Add a EmptyView if it was not added to view group already.
   * 
   * @param emptyView
   */
  public void setEmptyView(View emptyView) {
    if (emptyView != null) {
      mEmptyView = emptyView;
      // Hidden at first; AbsListView shows it only while it is set as the empty view and the
      // adapter is empty.
      mEmptyView.setVisibility(View.GONE);
      // Adds the EmptyView to list container if it is not added already.
      // The developer should add emptyView previously in the XML, if that is his case.
      if (!mParentOfListView.equals(mEmptyView.getParent())) {
        mParentOfListView.addView(mEmptyView);
      }
    }
  }

  /**
   * Add a ProgressView if it was not added to view group already.
   * 
   * @param progressView
   */
  public void setProgressView(View progressView) {
    if (progressView != null) {
      mProgressView = progressView;
      mProgressView.setVisibility(View.GONE);
      // Adds the ProgressView to list container if it is not added already.
      // The developer should add progressView previously in the XML, if that is his case.
      if (!mParentOfListView.equals(mProgressView.getParent())) {
        // A view already attached to a different parent would make addView throw.
        mParentOfListView.addView(mProgressView);
      }
    }
  }

  /**
   * Displays the ProgressView specified.
   */
  public void displayProgressView() {
    // The empty view is detached so only the progress view can appear while loading.
    removeEmptyView();
    // The progress view may have been detached by displayEmptyView, so it is re-added here.
    if (mProgressView.getParent() == null) {
      mParentOfListView.addView(mProgressView);
    }
    // Visibility is left to the list, which shows it only when the adapter is empty.
    mListView.setEmptyView(mProgressView);
  }

  /**
   * Displays the EmptyView specified.
   */
  public void displayEmptyView() {
    // Detaches the progress view first so it cannot stay on screen next to the empty view.
    removeProgressView();
    if (mEmptyView != null) {
      ViewGroup parentOfEmptyView = (ViewGroup) mEmptyView.getParent();
      // The empty view may have been detached by displayProgressView, so it is re-added here
      // before being registered.
      if (parentOfEmptyView == null || !mParentOfListView.equals(parentOfEmptyView)) {
        mParentOfListView.addView(mEmptyView);
      }
      // With no empty view set, the list keeps whatever empty view it had before.
      mListView.setEmptyView(mEmptyView);
    }
  }

  /**
   * Removes all the container views added to parentOfListView.
   */
  private void removeViews() {
    // Detaches both views from whatever parent holds them; they can be re-added by the display
    // methods.
    removeProgressView();
    removeEmptyView();
  }

  /**
   * Removes the EmptyView from its parent.
   */
  private void removeEmptyView() {
    if (mEmptyView != null) {
      ViewGroup emptyParentView = (ViewGroup) mEmptyView.getParent();
      if (emptyParentView != null) {
        emptyParentView.removeView(mEmptyView);
      }
    }
  }

  /**
   * Removes the ProgressView from its parent.
   */
  private void removeProgressView() {
    if (mProgressView != null) {
      ViewGroup progressParentView = (ViewGroup) mProgressView.getParent();
      if (progressParentView != null) {
        progressParentView.removeView(mProgressView);
      }
    }
  }

}
