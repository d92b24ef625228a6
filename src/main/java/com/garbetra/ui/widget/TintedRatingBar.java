/*
 * RatingBar that tints its indeterminate and progress drawables with the theme color C1 through an
 * SRC_IN color filter, once at construction.
 */
package com.garbetra.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.garbetra.util.EDirColorTheme;

public class TintedRatingBar extends RatingBar {

	public TintedRatingBar(Context context) {
		this(context, null);
	}

	public TintedRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintedRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// get default color
		EDirColorTheme theme = EDirColorTheme.from(context, isInEditMode());
		// SRC_IN below keeps each drawable's shape and replaces its colors with this one.
		int color = theme.getColor(EDirColorTheme.Color.C1);

		Drawable drawable;

		drawable = getIndeterminateDrawable();
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}

		drawable = getProgressDrawable();
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
}
