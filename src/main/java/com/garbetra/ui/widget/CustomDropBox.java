package com.garbetra.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetra.util.EDirColorTheme;
import com.google.common.collect.Lists;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * A Custom implementation to simulate a DropBox (Spinner).
 * <p/>
 * This implementation has a "Label View" (a view that is visible always).<br/>
 * When the user press it, a List view with options will pop up.<br/>
 * The selected item is marked with a check icon.<br/>
 * Finally, when you select a item the list is dismissed, and if it differs from the current selection the
 * {@link com.garbetra.ui.widget.CustomDropBox.OnItemSelectionListener OnItemSelectionListener} is called if provided.
 */
public class CustomDropBox extends LinearLayout {
    private TextView    mLabelView;
    private LinearLayout mListView;
    private final List<CharSequence>       mOptionsLabels = Lists.newArrayList();
    private ArrayAdapter<CharSequence>     mAdapter;
    private OnItemSelectionListener mListener;
    private boolean mShowArrowInLabel = true;
    private int mSelectedItem, mColor1, mColor2;
    /**
     * Rebuilds the option views whenever the option labels change.
     */
    private final DataSetObserver  observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            mListView.removeAllViews();
            int size = mAdapter.getCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    View view = mAdapter.getView(i, null, mListView);
                    // The tag carries the index back to the click handler below.
                    view.setTag(i);

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Integer position = (Integer)view.getTag();

                            // Any tap closes the list, even on the item already selected.
                            setListViewVisible(false);

                            // Without a listener the selection is not updated. A tap on the
                            // current item fires nothing.
                            if (mListener != null && position != mSelectedItem) {
                                setSelectedItem(position);
                                mListener.onItemSelected(position);
                            }
                        }
                    });

                    mListView.addView(view);
                    mListView.invalidate();
                }
            }
        }
    };

    /**
     * Simple Listener to get callbacks when a item is selected.
     */
    public static interface OnItemSelectionListener {
        public void onItemSelected(int position);
    }

    public CustomDropBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only the three-argument LinearLayout constructor needs API 11; the one-argument constructor
     * still routes here.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomDropBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomDropBox(Context context) {
        this(context, null, 0);
    }

    /**
     * Set up the desired listener to get callback when a item is selected.
     *
     * @param listener A non-null {@link com.garbetra.ui.widget.CustomDropBox.OnItemSelectionListener OnItemSelectionListener}.
     */
    public void setOnItemSelectionListener(OnItemSelectionListener listener) {
        mListener = listener;
    }

    /**
     * Hides the arrow on the Label View, so the CustomDropBox acts just as a label.
     */
    public void itIsOnlyLabel() {
        mShowArrowInLabel = false;
        updateLabelViewArrow();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        EDirColorTheme theme = EDirColorTheme.from(getContext());
        mColor1 = theme.getColor(EDirColorTheme.Color.C1);
        mColor2 = theme.getColor(EDirColorTheme.Color.C2);
        mAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.custom_dropdown_item_view, android.R.id.text1, mOptionsLabels);

        // Label row height 47dp and padding 10dp, converted to pixels for the current density.
        int height  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        LinearLayout top = new LinearLayout(getContext());
        top.setClickable(true);
        top.setGravity(Gravity.CENTER);
        top.setPadding(padding, padding, padding, padding);
        top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isVisible = mListView.getVisibility() == View.VISIBLE;
                // Toggles the options list open or closed.
                setListViewVisible(!isVisible);
            }
        });

        mLabelView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.custom_dropbox_label_view, top, false);
        top.addView(mLabelView);
        addView(top, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height));

        mListView = new LinearLayout(getContext());
        mListView.setBackgroundColor(Color.parseColor("#ee36383c"));
        mListView.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden; this also sets the label's first arrow.
        setListViewVisible(false);
        addView(mListView);

        // LinearLayout dividers exist only from Honeycomb; older devices get no dividers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setUpDividers();
        }

        // Registered last, once mListView exists, because the observer writes into it.
        mAdapter.registerDataSetObserver(observer);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setUpDividers() {
        mListView.setDividerDrawable(getResources().getDrawable(R.drawable.abc_list_divider_holo_light));
        mListView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        setDividerDrawable(getResources().getDrawable(R.drawable.abc_list_divider_holo_light));
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    private void setListViewVisible(boolean visible) {
        mListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateLabelViewArrow();
    }

    private void updateLabelViewArrow() {
        boolean isVisible = mListView.getVisibility() == View.VISIBLE;
        Drawable icon = null;
        if (mShowArrowInLabel) {
            // Arrow points up while the list is open and down while it is closed.
            icon = getResources().getDrawable(isVisible ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down);
            icon.setColorFilter(mColor1, PorterDuff.Mode.SRC_IN);
        }
        // A null icon clears the arrow, as in label-only mode.
        mLabelView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * Set up the desired label. Some times you would need a custom label to simulate the selected item, for example
     * the page change slide effect in a ViewPager.
     *
     * @param label A {@link java.lang.CharSequence CharSequence} value to be drawn on Label View
     */
    public void setLabel(CharSequence label) {
        mLabelView.setText(label);
    }

    /**
     * Set up the desired label gravity. The label view is a child of a {@link android.widget.LinearLayout LinearLayout}, set
     * the label gravity <em>(currently is <code>android:gravity="center"</code>)</em> using this method.
     *
     * @param gravity A <code>Gravity</code> constant or several to align together
     */
    public void setLabelGravity(int gravity) {
        ((LinearLayout)mLabelView.getParent()).setGravity(gravity);
    }

    /**
     * Defines the item that is selected.
     *
     * @param position An item index
     */
    public void setSelectedItem(int position) {
        // Stored even with no option views, but the check mark is drawn only on views that exist
        // now.
        this.mSelectedItem = position;
        int size = mListView.getChildCount();
        if (size > 0) {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            Drawable checker = getResources().getDrawable(R.drawable.ic_check);
            checker.setColorFilter(mColor2, PorterDuff.Mode.SRC_IN);
            for (int i=0; i < size; i++) {
                TextView label = (TextView) mListView.getChildAt(i).findViewById(android.R.id.text1);
                if (label != null) {
                    // Assumes each item layout puts text1 inside a FrameLayout; any other parent
                    // makes this cast fail.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) label.getLayoutParams();
                    if (i == position) {
                        label.setCompoundDrawablesWithIntrinsicBounds(null, null, checker, null);
                        // The checked row shifts right by 12 pixels plus 10dp.
                        lp.leftMargin = 12 + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    } else {
                        label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        lp.leftMargin = 0;
                    }
                    label.setCompoundDrawablePadding(pad);
                }
            }
        }
    }

    /**
     * Set up the total items and their label
     *
     * @param options A getResources().getTextArray() result.
     * @param selectedItem The index for current selected item
     */
    public void setItems(CharSequence options[], int selectedItem) {
        // A null array clears the options but sends no change notice, so the old option views stay
        // on screen.
        mOptionsLabels.clear();

        if (options != null) {
            for (CharSequence option : options) {
                mOptionsLabels.add(option);
            }
            mAdapter.notifyDataSetChanged();
        }

        // Runs after the notify, so the check mark lands on the freshly built views.
        setSelectedItem(selectedItem);
    }
}
