/*
 * Shows a content child clipped to a collapsed height inside a vertical LinearLayout, and animates
 * it to its full height and back when a handle child is clicked. The constructor reads the
 * attributes. onFinishInflate then finds the handle, or inflates a default one, finds the content,
 * clips it and wires the click. Each onMeasure remeasures the content unconstrained to learn its
 * full height, and hides the handle when the content already fits. A click runs an ExpandAnimation
 * between the two heights, notifies the listener and flips mExpanded; by default the listener
 * swaps the handle's label and arrow.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tasmanianfoodguide.R;

public class ExpandablePanel extends LinearLayout {

	/**
	 * Starts collapsed and flips on every click; PanelToggler reads it to choose the direction of
	 * the next animation.
	 */
	private boolean mExpanded = false;
	private int mCollapsedHeight = 0;
	/**
	 * Natural height of the content, refreshed on every measure pass; it is the target height when
	 * expanding.
	 */
	private int mContentHeight = 0;
	private int mAnimationDuration = 0;
	private CharSequence mShowMore = "";
	private CharSequence mShowLess = "";

	private final int mHandleId;
	private final int mContentId;

	private View mHandle;
	private TextView mHandleText;
	private View mContent;
	private OnExpandListener mListener;

	public interface OnExpandListener {
		public void onCollapse(View handle, View content);

		public void onExpand(View handle, View content);
	}

	public ExpandablePanel(Context context) {
		this(context, null);
	}

	public ExpandablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(VERTICAL);
		mListener = new DefaultOnExpandListener();

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandablePanel, 0, 0);
		// getDimension returns pixels and the cast truncates them; the default 0 collapses the
		// content to nothing.
		mCollapsedHeight = (int) a.getDimension(R.styleable.ExpandablePanel_ep2_collapsedHeight, 0.0f);
		// Animation length in milliseconds, 500 when the attribute is absent.
		mAnimationDuration = a.getInteger(R.styleable.ExpandablePanel_ep3_animationDuration, 500);
		mShowMore = a.getString(R.styleable.ExpandablePanel_ep4_showMore);
		mShowLess = a.getString(R.styleable.ExpandablePanel_ep5_showLess);

		int handleId = a.getResourceId(R.styleable.ExpandablePanel_ep0_handle, 0);
		int contentId = a.getResourceId(R.styleable.ExpandablePanel_ep1_content, 0);
		// Only the content is required here; a handle id of 0 means a default handle is inflated
		// in onFinishInflate.
		if (contentId == 0) {
			throw new IllegalArgumentException(
					"The content attribute is required and must refer to a valid child.");
		}

		mHandleId = handleId;
		mContentId = contentId;

		a.recycle();
	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	public void setCollapsedHeight(int collapsedHeight) {
		mCollapsedHeight = collapsedHeight;
	}

	public void setAnimationDuration(int animationDuration) {
		mAnimationDuration = animationDuration;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// A handle id that names no child leaves mHandle null, which the check below reports
		// before the handle is used.
		if (mHandleId != 0) {
			mHandle = findViewById(mHandleId);
		} else {
			// Inflated without attaching, then added as the last child, so in vertical orientation
			// it sits below the existing children.
			mHandle = LayoutInflater.from(getContext()).inflate(
					R.layout.expandable_handle_view, this, false);
			addView(mHandle);
		}

		if (mHandle == null) {
			throw new IllegalArgumentException(
					"The handle attribute is must refer to an existing child.");
		}

		// The handle text is optional; only a handle holding a TextView with id text1 gets the
		// show more and show less labels and arrows.
		mHandleText = (TextView) mHandle.findViewById(android.R.id.text1);
		if (mHandleText != null) {
			mHandleText.setText(mShowMore);
		}

		mContent = this.findViewById(mContentId);
		if (mContent == null) {
			throw new IllegalArgumentException(
					"The content attribute must refer to an existing child.");
		}

		// Must follow the content lookup above; the panel starts clipped to the collapsed height.
		setContentHeight(mCollapsedHeight);

		mHandle.setOnClickListener(new PanelToggler());
	}

	/**
	 * Reassigning the layout params through setLayoutParams requests a new layout with the changed
	 * height.
	 */
	private void setContentHeight(int height) {
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = height;
		mContent.setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED height lets the content report its natural height whatever its current
		// layout height is, so mContentHeight stays the full height even while clipped.
		mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
		mContentHeight = mContent.getMeasuredHeight();

		// If the content is 80px and the collapsed height 120px, nothing is hidden, so the handle
		// is dropped and the content wraps at 80px.
		if (mContentHeight < mCollapsedHeight) {
			mHandle.setVisibility(View.GONE);
			setContentHeight(LayoutParams.WRAP_CONTENT);
		} else {
			mHandle.setVisibility(View.VISIBLE);
		}

		invalidate();

		// Runs after the handle visibility and content height are set, so this measure pass
		// already uses them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class ExpandAnimation extends Animation {
		private final int mStartHeight;
		private final int mDeltaHeight;

		public ExpandAnimation(int startHeight, int endHeight) {
			mStartHeight = startHeight;
			// Negative when collapsing, so the same formula shrinks the height.
			mDeltaHeight = endHeight - startHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			// With a start of 120 and an end of 400 the delta is 280, so at an interpolated time
			// of 0.5 the height is 120 + 140 = 260.
			lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
			mContent.setLayoutParams(lp);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	private class PanelToggler implements OnClickListener {
		public void onClick(View v) {
			Animation a;
			// The listener fires as the animation starts, not when it ends; the flag flips after
			// the start, so the next click reverses the direction.
			if (mExpanded) {
				a = new ExpandAnimation(mContentHeight, mCollapsedHeight);
				mListener.onCollapse(mHandle, mContent);
			} else {
				a = new ExpandAnimation(mCollapsedHeight, mContentHeight);
				mListener.onExpand(mHandle, mContent);
			}
			a.setDuration(mAnimationDuration);
			mContent.startAnimation(a);
			mExpanded = !mExpanded;
		}
	}

	/**
	 * Changes only the handle text, so it does nothing for a handle without a text1 TextView.
	 */
	private class DefaultOnExpandListener implements OnExpandListener {

		@Override
		public void onCollapse(View handle, View content) {
			if (mHandleText != null) {
				Drawable arrow = getResources().getDrawable(
						R.drawable.ic_gray_arrow_down);
				mHandleText.setText(mShowMore);
				mHandleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						arrow, null);
			}
		}

		@Override
		public void onExpand(View handle, View content) {
			if (mHandleText != null) {
				Drawable arrow = getResources().getDrawable(
						R.drawable.ic_gray_arrow_up);
				mHandleText.setText(mShowLess);
				mHandleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						arrow, null);
			}
		}
	}
}
