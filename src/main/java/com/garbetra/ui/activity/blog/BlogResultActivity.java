/*
 * Shows blog results for one kind of query taken from the launching intent, and opens a single
 * blog when an item is chosen. A category takes precedence over a keyword, and a keyword takes
 * precedence over an archive year and month. If the intent carries none of these, the activity
 * finishes at once and shows nothing. A chosen item's id is handed to BlogActivity.
 */
package com.garbetra.ui.activity.blog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.SearchableActivity;
import com.garbetra.ui.fragment.blog.BlogResultFragment;
import com.tasmanianfoodguide.R;

public class BlogResultActivity extends SearchableActivity implements
		OnModuleSelectionListener {

	public static final String EXTRA_CATEGORY = "extra:category";
	public static final String EXTRA_KEYWORD = "extra:keyword";
	public static final String EXTRA_ARCHIVE_YEAR = "extra:year";
	public static final String EXTRA_ARCHIVE_MONTH = "extra:month";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		setupFinishOnUp();

		Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
		String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
		// Both archive extras default to 0 when absent, so 0 means not supplied; a year given with
		// month 0 skips the archive branch and ends in finish().
		int year = getIntent().getIntExtra(EXTRA_ARCHIVE_YEAR, 0);
		int month = getIntent().getIntExtra(EXTRA_ARCHIVE_MONTH, 0);

		Fragment fragment = null;
		if (category != null) {
			fragment = BlogResultFragment.newInstance(category);
		} else if (!TextUtils.isEmpty(keyword)) {
			fragment = BlogResultFragment.newInstance(keyword);
		} else if (year != 0 && month != 0) {
			fragment = BlogResultFragment.newInstance(year, month);
		}
		// With no usable extra, the activity closes rather than leaving an empty container on
		// screen.
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment).commit();
		} else {
			finish();
		}
	}

	/**
	 * OnModuleSelectionListener
	 */

	@Override
	public void onModuleSelected(int position, Module blog) {
		Intent intent = new Intent(this, BlogActivity.class);
		// The id travels under the literal key "blogId", not one of the extra:-prefixed constants
		// this class defines for its own input.
		intent.putExtra("blogId", blog.getId());
		startActivity(intent);
	}
}
