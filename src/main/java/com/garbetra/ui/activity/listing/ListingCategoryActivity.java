/*
 * Walks the listing category tree one level per screen. With no category extra it lists the top
 * level; otherwise it lists the children of the given category. Choosing a category with
 * subcategories stacks another instance of this activity, and choosing one without opens the
 * listing results for it.
 */
package com.garbetra.ui.activity.listing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.ListingCategoryResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.tasmanianfoodguide.R;

public class ListingCategoryActivity extends BaseActivity implements GenericCategoryFragment.OnCategorySelectionListener {

    public static final String EXTRA_CATEGORY = "category";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);

        Fragment fragment;

        if (category == null) {
            fragment = GenericCategoryFragment.newInstance(ListingCategoryResult.class);
            setTitle(getString(R.string.categories));
        } else {
            // A category with id 0 gets the generic categories title; any other id shows the
            // category's own name.
            setTitle(category.getId() != 0 ? category.getName() : getString(R.string.categories));
            fragment = GenericCategoryFragment.newInstance(ListingCategoryResult.class, category);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {
        // For example, getTotalSubs of 2 opens a deeper level of this same screen, while 0 ends
        // the walk at the results list.
        if (category.getTotalSubs() > 0) {
            Intent intent = new Intent(this, ListingCategoryActivity.class);
            intent.putExtra(EXTRA_CATEGORY, category);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ListingResultActivity.class);
            // The results screen reads the category under its own key, "extra:category", not this
            // class's "category".
            intent.putExtra(ListingResultActivity.EXTRA_CATEGORY, category);
            startActivity(intent);
        }
    }
}
