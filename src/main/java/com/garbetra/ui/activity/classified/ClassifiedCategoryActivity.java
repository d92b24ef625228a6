/*
 * Shows one level of the classified category tree and moves down it with one activity per level.
 * With no parent category in the intent it lists the top level under the generic categories title;
 * with a parent it lists that parent's children. Choosing a category that has subcategories starts
 * another instance of this activity with that category as parent. Choosing a leaf opens
 * ClassifiedResultActivity for it.
 */
package com.garbetra.ui.activity.classified;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.ClassifiedCategoryResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.tasmanianfoodguide.R;

public class ClassifiedCategoryActivity extends BaseActivity implements
		GenericCategoryFragment.OnCategorySelectionListener {

	/**
	 * This key is "category", while ClassifiedResultActivity uses "extra:category"; each launch
	 * below uses the target class's own constant.
	 */
	public static final String EXTRA_CATEGORY = "category";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		setupFinishOnUp();

		Category parent = getIntent().getParcelableExtra(EXTRA_CATEGORY);

		Fragment fragment;

		if (parent == null) {
			fragment = GenericCategoryFragment
					.newInstance(ClassifiedCategoryResult.class);
			setTitle(R.string.categories);
		} else {
			// A parent whose id is 0 gets the generic title instead of its name.
			setTitle(parent.getId() != 0 ? parent.getName() : getString(R.string.categories));
			fragment = GenericCategoryFragment.newInstance(
					ClassifiedCategoryResult.class, parent);
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();

	}

	/**
	 * OnCategorySelectionListener
	 */

	@Override
	public void onCategorySelected(int position, Category category,
			Resource resource) {
		// A count above zero means another level to show, e.g. 3 subcategories start a new
		// instance of this activity; 0 opens results. Each step is a new activity, so Back returns
		// one level up.
		if (category.getTotalSubs() > 0) {
			Intent intent = new Intent(this, ClassifiedCategoryActivity.class);
			intent.putExtra(ClassifiedCategoryActivity.EXTRA_CATEGORY, category);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ClassifiedResultActivity.class);
			intent.putExtra(ClassifiedResultActivity.EXTRA_CATEGORY, category);
			startActivity(intent);
		}

	}

}
