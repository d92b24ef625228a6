/*
 * Opens the next screen when a category is picked in GenericCategoryFragment. The category's
 * resource type (listing, event or classified) chooses the activity family. Categories with
 * subcategories open that family's category screen so the user can go deeper; categories without
 * them open its result screen. Any other resource does nothing.
 */
package com.garbetra;

import android.content.Context;
import android.content.Intent;

import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.ui.activity.classified.ClassifiedCategoryActivity;
import com.garbetra.ui.activity.classified.ClassifiedResultActivity;
import com.garbetra.ui.activity.event.EventCategoryActivity;
import com.garbetra.ui.activity.event.EventResultActivity;
import com.garbetra.ui.activity.listing.ListingCategoryActivity;
import com.garbetra.ui.activity.listing.ListingResultActivity;
import com.garbetra.ui.fragment.GenericCategoryFragment;

public class OnCategorySelectionListenerImpl implements GenericCategoryFragment.OnCategorySelectionListener {

    private Context mContext;

    public OnCategorySelectionListenerImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCategorySelected(int position, Category category, Resource resource) {

        if (Resource.LISTING_CATEGORY.equals(resource)) {

            // The two screens read the category from different extra keys: "category" for category
            // screens and "extra:category" for result screens.
            if (category.getTotalSubs() > 0) {

                Intent intent = new Intent(mContext, ListingCategoryActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);

            } else {

                Intent intent = new Intent(mContext, ListingResultActivity.class);
                intent.putExtra("extra:category", category);
                startActivity(intent);

            }

            // Returns early so that only one branch ever starts an activity.
            return;
        }

        if (Resource.EVENT_CATEGORY.equals(resource)) {

            if (category.getTotalSubs() > 0) {

                Intent intent = new Intent(mContext, EventCategoryActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);

            } else {

                Intent intent = new Intent(mContext, EventResultActivity.class);
                intent.putExtra("extra:category", category);
                startActivity(intent);

            }

            return;
        }

        if (Resource.CLASSIFIED_CATEGORY.equals(resource)) {

            if (category.getTotalSubs() > 0) {

                Intent intent = new Intent(mContext, ClassifiedCategoryActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);

            } else {

                Intent intent = new Intent(mContext, ClassifiedResultActivity.class);
                intent.putExtra("extra:category", category);
                startActivity(intent);

            }

            return;
        }

    }

    /**
     * The intents carry no FLAG_ACTIVITY_NEW_TASK, so mContext needs to be an Activity; Android
     * rejects this call from a plain application context.
     */
    private void startActivity(Intent intent) {

        mContext.startActivity(intent);

    }

}
