/*
 * Browses event categories one level per screen. Without a category extra it shows the top level.
 * With one, it shows that category's children, and the title is the category's name unless its id
 * is 0. Choosing a category with subcategories opens another instance of this activity, and
 * choosing one without opens the event results for it.
 */
package com.garbetra.ui.activity.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.EventCategoryResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;
import com.tasmanianfoodguide.R;

public class EventCategoryActivity extends BaseActivity implements GenericCategoryFragment.OnCategorySelectionListener {

    public static final String EXTRA_CATEGORY = "category";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        Category category = getIntent().getParcelableExtra(EXTRA_CATEGORY);

        Fragment fragment;

        if (category == null) {
            fragment = GenericCategoryFragment.newInstance(EventCategoryResult.class);
            setTitle(R.string.categories);
        } else {
            setTitle(category.getId() != 0 ? category.getName() : getString(R.string.categories));
            fragment = GenericCategoryFragment.newInstance(EventCategoryResult.class, category);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {
        // Depth is decided by the sub count: a category with 3 subs pushes a new screen of this
        // activity, so each level stays on the back stack and Back returns one level up.
        if (category.getTotalSubs() > 0) {
            Intent intent = new Intent(this, EventCategoryActivity.class);
            intent.putExtra(EXTRA_CATEGORY, category);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, EventResultActivity.class);
            // The results screen reads the category under its own key ("extra:category"), which
            // differs from this class's EXTRA_CATEGORY ("category").
            intent.putExtra(EventResultActivity.EXTRA_CATEGORY, category);
            startActivity(intent);
        }
    }
}
