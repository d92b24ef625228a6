package com.garbetra.ui.activity.blog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.BlogCategoryResult;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.tasmanianfoodguide.R;

/**
 * Activity to display the list of categories
 * 
 */
public class BlogCategoryActivity extends BaseActivity 
	implements GenericCategoryFragment.OnCategorySelectionListener {
	
	public static final String EXTRA_CATEGORY = "category";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
			
		setupFinishOnUp();
	
		Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);
		
		Fragment fragment;
		if (category == null) {
			fragment = GenericCategoryFragment.newInstance(BlogCategoryResult.class);
			setTitle(getString(R.string.categories));
		} else {
			// A category with id 0 is titled as the generic category list, not by its own name.
			setTitle(category.getId() != 0? category.getName() : getString(R.string.categories));
			fragment = GenericCategoryFragment.newInstance(BlogCategoryResult.class, category);
		}
		
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container, fragment)
			.commit();
	}
	
	@Override
	public void onCategorySelected(int position, Category category, Resource resource) {
		// Categories that have subcategories open another level of this activity; leaf categories
		// open the blog results for that category.
		if (category.getTotalSubs() > 0) {
			// This category has subcategories, start a new BlogCategoryActivity
			// with the selected category as a parameter
			Intent intent = new Intent(this, BlogCategoryActivity.class);
			intent.putExtra(BlogCategoryActivity.EXTRA_CATEGORY, category);
			startActivity(intent);
		} else {
			// This category doesn't have subcategories, start a new BlogResultActivity
			// with the selected category as an extra parameter
			Intent intent = new Intent(this, BlogResultActivity.class);
			// The key must match what BlogResultActivity reads; no shared constant is used here.
			intent.putExtra("extra:category", category);
			startActivity(intent);
		}
	}
}
