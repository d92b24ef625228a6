/*
 * Mirrors and edits whether a Module is saved as a favorite through FavoriteUtil. Until init
 * receives a module, the box has no listener and no receiver. init loads the stored state with the
 * listener detached, then attaches the box itself, so user toggles save or remove the favorite.
 * While the box is attached to a window after init, a broadcast receiver on an action derived from
 * the module's class resyncs the check state when the stored state changes elsewhere. updateText
 * keeps the label and theme tint in step with the check state.
 */
package com.garbetra.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garbetra.lib.api.client.model.Module;
import com.garbetra.util.EDirColorTheme;
import com.garbetra.util.FavoriteUtil;
import com.tasmanianfoodguide.R;

public class FavoriteCheckBox extends CheckBox implements
		CompoundButton.OnCheckedChangeListener {

	private FavoriteUtil mFavoriteUtil;
	private Module mModule;
	private String mAction;
	/**
	 * Lets detach unregister only when attach actually registered the receiver.
	 */
	private boolean mIsRegistered = false;
	private String mCheckedLabel;
	private String mUncheckedLabel;
	private int mColor = Color.BLACK;

	public <T extends Module> void init(Module module) {
		// With a null module nothing is set up: no FavoriteUtil, no action and no change listener.
		if (module != null) {
			mFavoriteUtil = new FavoriteUtil(getContext());
			mModule = module;
			// The action depends only on the module's class, so every box for modules of that
			// class receives the same broadcasts.
			mAction = FavoriteUtil.createAction(module.getClass());
			setClickable(true);

			// remove the event listener before changing the check state to avoid
			// calling the listener
			super.setOnCheckedChangeListener(null);
			updateContentState();
			super.setOnCheckedChangeListener(this);
		}
	}

	public FavoriteCheckBox(Context context) {
		this(context, null);
	}

	public FavoriteCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FavoriteCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// get default color
		EDirColorTheme theme = EDirColorTheme.from(context, isInEditMode());
		// Theme color C1 tints both the label text and the compound drawables in updateText.
		mColor = theme.getColor(EDirColorTheme.Color.C1);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FavoriteCheckBox, defStyle, 0);
		setCheckedLabel(a.getString(R.styleable.FavoriteCheckBox_checkedLabel));
		setUncheckedLabel(a.getString(R.styleable.FavoriteCheckBox_uncheckedLabel));
		a.recycle();

		// Applies the label and tint for whatever check state the CheckBox constructor left.
		updateText();
	}

	public void setCheckedLabel(String checkedLabel) {
		mCheckedLabel = checkedLabel;
	}

	public String getCheckedLabel() {
		return mCheckedLabel;
	}

	public void setUncheckedLabel(String uncheckedLabel) {
		mUncheckedLabel = uncheckedLabel;
	}

	public String getUncheckedLabel() {
		return mUncheckedLabel;
	}

	@Override
	public void setChecked(boolean checked) {
		// Every change, including the ones updateContentState makes, refreshes the label and tint.
		super.setChecked(checked);
		updateText();
	}

	private void updateText() {
		setText(isChecked() ? getCheckedLabel() : getUncheckedLabel());
		// update color
		setTextColor(mColor);
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			for (Drawable d : drawables) {
				if (d != null) {
					// SRC_IN keeps each drawable's shape and replaces its colors with mColor.
					d.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mAction is set only by init, so init must run before attachment; a box initialized while
		// already attached registers on its next attach.
		if (mAction != null && !mAction.isEmpty()) {
			getContext().registerReceiver(mReceiver, new IntentFilter(mAction));
			mIsRegistered = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mIsRegistered) {
			getContext().unregisterReceiver(mReceiver);
			mIsRegistered = false;
		}
	}

	private void updateContentState() {
		// Needs init to have run, since mFavoriteUtil and mModule are set there.
		boolean isFavorite = mFavoriteUtil.isFavorite(mModule);
		setChecked(isFavorite);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The stored favorite follows the new check state, also when the box showed a stale one.
		if (!isChecked) {
			mFavoriteUtil.removeFavorite(mModule);
		} else {
			mFavoriteUtil.saveFavorite(mModule);
		}
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		// external listeners are ignored; this widget handles its own changes
	}

	/**
	 * Resyncs the check state from storage with the listener detached, as init does, so the
	 * stored favorite is not toggled again.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// some other component has changed the saved state for our module
			FavoriteCheckBox.super.setOnCheckedChangeListener(null);
			updateContentState();
			FavoriteCheckBox.super.setOnCheckedChangeListener(FavoriteCheckBox.this);
		}
	};
}
