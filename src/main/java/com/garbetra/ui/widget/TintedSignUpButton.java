/*
 * Outline variant of the theme button: two integer attributes choose the text and border colors,
 * where 0 leaves that part as styled, 1 picks theme color C1 and any other value picks C2. The
 * text turns white while pressed. The background is a stroked rectangle that becomes a
 * semi-transparent fill of the same color while pressed, with centered text and 15dp padding on
 * every side.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.garbetra.util.EDirColorTheme;
import com.tasmanianfoodguide.R;

public class TintedSignUpButton extends Button {

	private final int mTextColorValue;
	private final int mBorderColorValue;

	public TintedSignUpButton(final Context context) {
		this(context, null, 0);
	}

	public TintedSignUpButton(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintedSignUpButton(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TintedSignUpButton, defStyle, 0);

		try {
			mTextColorValue = typedArray
					.getInt(R.styleable.TintedSignUpButton_tsb0_textColor,
							0);
			mBorderColorValue = typedArray
					.getInt(R.styleable.TintedSignUpButton_tsb1_borderColor,
							0);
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
			int textColor = mTextColorValue == 1 ? c1 : c2;

			// ColorStateList takes the first matching state set, so pressed yields white and the
			// wildcard yields the chosen color in every other state.
			ColorStateList colorStates = new ColorStateList(new int[][] {
					new int[] { android.R.attr.state_pressed },
					StateSet.WILD_CARD }, new int[] { Color.WHITE, textColor });

			setTextColor(colorStates);
		}

		if (mBorderColorValue != 0) {
			int color = mBorderColorValue == 1 ? c1 : c2;

			int paddingPx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15, Resources.getSystem()
							.getDisplayMetrics());

			// Drawn with a STROKE paint, the rectangle is an outline with no fill.
			ShapeDrawable sd = new ShapeDrawable(new RectShape());
			Paint p = sd.getPaint();
			// Stroke width is in pixels, so it is not scaled by screen density.
			p.setStrokeWidth(2);
			p.setColor(color);
			p.setStyle(Paint.Style.STROKE);

			ColorDrawable clrPressed = new ColorDrawable(color);
			// Alpha 130 of 255, so the pressed fill is about half opaque.
			clrPressed.setAlpha(130);
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_pressed }, clrPressed);
			sld.addState(StateSet.WILD_CARD, sd);

			setBackgroundDrawable(sld);
			setGravity(Gravity.CENTER);
			setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		}
	}

}
