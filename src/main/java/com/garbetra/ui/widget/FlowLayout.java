/*
 * onMeasure and onLayout run the same wrapping walk over the visible children. Each child's width,
 * including its margins, is added to the current row, and a new row starts when that width would
 * pass the content width, unless the row is still empty. Measuring records the widest row and the
 * sum of the row heights. Layout places each child at its row offset plus its margins. The
 * layout-param overrides make every child carry MarginLayoutParams, which the casts in both passes
 * rely on.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out from left to right and starts a new row when the next child does not fit
 * in the width left; rows are as tall as their tallest child. Children may carry margins.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a width limit everything stays on one row.
		boolean limited = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		// Content width: the size given by the parent, minus the horizontal padding.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int rowWidth = 0;
		int rowHeight = 0;
		int width = 0;
		int height = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children that are GONE take no space and never start a row.
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the whole spec, less padding and its own margins, as
			// if it were alone on a row.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// The rowWidth > 0 test puts a child wider than maxWidth on a row of its own instead
			// of leaving an empty row. With maxWidth 300 and three children 120 wide, the first
			// two fill 240, and the third would make 360, so it starts a second row.
			if (limited && rowWidth > 0 && rowWidth + w > maxWidth) {
				height += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += w;
			rowHeight = Math.max(rowHeight, h);
			width = Math.max(width, rowWidth);
		}
		// Adds the height of the last row, which the loop never closes. With no visible children
		// the height stays 0.
		height += rowHeight;

		// resolveSize takes the spec size under EXACTLY and caps the wanted size at it under
		// AT_MOST.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right edge of the content area, in this view's own coordinates.
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// Breaks where onMeasure broke: the measured width holds the widest row.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			// The margins offset the child inside the cell it was given. x then advances by the
			// full margin-inclusive width.
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
