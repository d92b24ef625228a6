/*
 * A horizontal scroll view that holds one LinearLayout strip of TextView tabs, built from the
 * pager's adapter. Selection runs both ways. Tapping a tab sets the pager's current item, and the
 * pager's page-change listener calls select. select records the position in the strip, redraws the
 * underline and scrolls that tab to the left edge. The strip paints the underline itself, under
 * the selected child, using the colour at the tab's position modulo the colour list.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs over a ViewPager, one per page titled by the adapter's getPageTitle.
 * A tap on a tab shows its page; the selected tab is underlined in its indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The tabs fill the width when they are fewer than it takes.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colours of the selected tab's underline, taken in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // With two colours, tab 2 takes the first colour again. An empty array draws no underline
        // at all.
        mTabStrip.mColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Rebuilds the tabs from scratch. Passing null leaves the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // This setter replaces any page-change listener set earlier on the pager through the
            // same method.
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager needs its adapter before setViewPager, since the count and titles are read
        // here. They are read only once, at this call.
        final PagerAdapter adapter = mViewPager.getAdapter();
        final int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // A zero width with weight 1 gives every tab an equal share of the strip when
            // fillViewport stretches it to the view's width.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Draws the underline for the page already shown when the pager is attached.
        select(mViewPager.getCurrentItem());
    }

    private void select(int position) {
        mTabStrip.mSelected = position;
        mTabStrip.invalidate();
        // getChildAt returns null for a position that has no tab, and then no scroll is made.
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // smoothScrollTo clamps the target to the scrollable range, so the last tabs stop
            // wherever the range ends.
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        /**
         * A single default colour, used for every tab until setSelectedIndicatorColors is called.
         */
        private int[] mColors = {0xFF33B5E5};
        private int mSelected;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw unless this flag is cleared, and the underline would
            // then never be painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mSelected);
            if (tab != null && mColors.length > 0) {
                mPaint.setColor(mColors[mSelected % mColors.length]);
                // A 3dp band along the bottom of the strip, spanning the selected tab from its
                // left edge to its right edge.
                canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), mPaint);
            }
        }
    }
}
