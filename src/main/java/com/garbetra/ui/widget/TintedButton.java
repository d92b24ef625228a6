/*
 * Button whose text color and background come from the app's color theme, chosen by two integer
 * XML attributes. A value of 0 leaves that part as styled, 1 picks theme color C1, and any other
 * value picks C2. A set background becomes a flat color that turns semi-transparent while pressed,
 * with centered text and 15dp padding on every side.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.garbetra.util.EDirColorTheme;
import com.tasmanianfoodguide.R;

public class TintedButton extends Button {

	private final int mTextColorValue;
	private final int mBackgroundColorValue;

	public TintedButton(final Context context) {
		this(context, null, 0);
	}

	public TintedButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintedButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TintedButton, defStyle, 0);

		try {
			// Read as plain ints with a default of 0, which init treats as leaving that part
			// untouched.
			mTextColorValue = typedArray.getInt(R.styleable.TintedButton_tb0_textColor, 0);
			mBackgroundColorValue = typedArray.getInt(R.styleable.TintedButton_tb1_backgroundColor, 0);
		} finally {
			typedArray.recycle();
		}

		init();

	}

	private void init() {
		EDirColorTheme theme = EDirColorTheme.from(getContext(), isInEditMode());

		final int c1 = theme.getColor(EDirColorTheme.Color.C1);
		final int c2 = theme.getColor(EDirColorTheme.Color.C2);

		if (mTextColorValue != 0) {
			setTextColor(mTextColorValue == 1 ? c1 : c2);
		}

		if (mBackgroundColorValue != 0) {
			int color = mBackgroundColorValue == 1 ? c1 : c2;

			// Converts 15dp with the system display metrics; at a density of 2.0 this gives 30px.
			int paddingPx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15, Resources.getSystem()
							.getDisplayMetrics());

			ColorDrawable clr = new ColorDrawable(color);
			ColorDrawable clrPressed = new ColorDrawable(color);
			// Alpha 130 of 255 makes the pressed color about half opaque.
			clrPressed.setAlpha(130);
			StateListDrawable sld = new StateListDrawable();
			// StateListDrawable uses the first state set that matches, so the pressed entry must
			// come before the wildcard, which matches every state.
			sld.addState(new int[] { android.R.attr.state_pressed }, clrPressed);
			sld.addState(StateSet.WILD_CARD, clr);

			setBackgroundDrawable(sld);
			setGravity(Gravity.CENTER);
			setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		}
	}

}
