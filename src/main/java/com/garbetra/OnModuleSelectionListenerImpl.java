/*
 * Opens the detail screen that fits a selected Module's runtime type and passes the id it needs as
 * an intent extra. Each screen expects its own extra key, such as "extra:listing", "articleId" or
 * "eventId". Types not checked here are ignored.
 */
package com.garbetra;

import android.content.Context;
import android.content.Intent;

import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.article.ArticleActivity;
import com.garbetra.ui.activity.blog.BlogActivity;
import com.garbetra.ui.activity.classified.ClassifiedActivity;
import com.garbetra.ui.activity.event.EventActivity;
import com.garbetra.ui.activity.listing.ListingActivity;

public class OnModuleSelectionListenerImpl implements OnModuleSelectionListener {

    private Context mContext;

    public OnModuleSelectionListenerImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void onModuleSelected(int position, Module module) {

        if (module instanceof Listing) {

            Intent intent = new Intent(mContext, ListingActivity.class);
            intent.putExtra("extra:listing", module.getId());
            startActivity(intent);

            return;

        }

        // A deal has no screen of its own here; it opens the listing that owns it, with
        // "extra:deal" set to true. A deal with no listing would throw NullPointerException.
        if (module instanceof Deal) {

            Intent intent = new Intent(mContext, ListingActivity.class);
            intent.putExtra("extra:listing", ((Deal)module).getListing().getId());
            intent.putExtra("extra:deal", true);
            startActivity(intent);

            return;

        }

        if (module instanceof Article) {

            Intent intent = new Intent(mContext, ArticleActivity.class);
            intent.putExtra("articleId", module.getId());
            startActivity(intent);

            return;

        }

        if (module instanceof Event) {

            Intent intent = new Intent(mContext, EventActivity.class);
            intent.putExtra("eventId", module.getId());
            startActivity(intent);

            return;

        }

        if (module instanceof Classified) {

            Intent intent = new Intent(mContext, ClassifiedActivity.class);
            intent.putExtra("extra:classified", module.getId());
            startActivity(intent);

            return;

        }

        if (module instanceof BlogPost) {

            Intent intent = new Intent(mContext, BlogActivity.class);
            intent.putExtra("blogId", module.getId());
            startActivity(intent);

            return;

        }

    }

    /**
     * Needs an Activity context, since the intents are started without FLAG_ACTIVITY_NEW_TASK.
     */
    private void startActivity(Intent intent) {

        mContext.startActivity(intent);

    }

}
