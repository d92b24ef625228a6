package com.garbetra.ui.activity;

import android.widget.TextView;

import com.garbetra.util.EDirColorTheme;
import com.tasmanianfoodguide.R;

/**
 * Base of the detail screens that show their parts as action bar tabs over a pager.
 */
public class BaseDetailActivity extends BaseActivity {

	/**
	 * A tab label to be given to ActionBar.Tab.setCustomView.
	 */
	protected TextView createCustomTab(int titleResId) {
		// Inflated with no parent, because the action bar attaches the view itself once it becomes
		// the tab's custom view.
		TextView tab = (TextView) getLayoutInflater().inflate(R.layout.detail_tab_view, null);
		tab.setText(titleResId);
		return tab;
	}

	/**
	 * Paints the tab in the theme colour; the selected and pressed states come from
	 * EDirColorTheme.
	 */
	@SuppressWarnings("deprecation")
	protected void configureCustomTab(TextView tab) {
		// The deprecated setter is used because setBackground does not exist below API 16.
		tab.setBackgroundDrawable(EDirColorTheme.from(getApplicationContext()).getTabItemBg());
	}
}
