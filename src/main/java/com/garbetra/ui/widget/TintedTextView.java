/*
 * TextView that takes its text color, background color and compound drawable tint from the app's
 * color theme, chosen by three integer XML attributes. For each one, 0 leaves that part as styled,
 * 1 picks theme color C1 and any other value picks C2.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garbetra.util.EDirColorTheme;
import com.tasmanianfoodguide.R;

public class TintedTextView extends TextView {

	private final int mTextColorValue;
	private final int mBackgroundColorValue;
	private final int mDrawablesColorValue;

	public TintedTextView(final Context context) {
		this(context, null, 0);
	}

	public TintedTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintedTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TintedTextView, defStyle, 0);

		try {
			mTextColorValue = typedArray.getInt(R.styleable.TintedTextView_ttv0_textColor, 0);
			mBackgroundColorValue = typedArray.getInt(R.styleable.TintedTextView_ttv1_backgroundColor, 0);
			mDrawablesColorValue = typedArray.getInt(R.styleable.TintedTextView_ttv2_drawablesColor, 0);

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
			setBackgroundColor(mBackgroundColorValue == 1 ? c1 : c2);
		}

		if (mDrawablesColorValue != 0) {
			// Runs inside the constructor, so only drawables set from XML are tinted; drawables
			// set later keep their own colors.
			Drawable[] drawables = getCompoundDrawables();
			if (drawables != null) {

				int color = mDrawablesColorValue == 1 ? c1 : c2;

				for (Drawable d : drawables) {
					if (d != null) {
						// SRC_IN keeps each drawable's shape and replaces its colors with the
						// chosen one.
						d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
					}
				}
			}
		}
	}
}
