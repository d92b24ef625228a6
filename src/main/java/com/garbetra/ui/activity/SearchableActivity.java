/*
 * Maps the searched module class to its result activity and starts it with the keyword, adding the
 * location for listings, deals, events and classifieds. Subclasses that override onDone can fall
 * back to this method. Any module class other than the six handled here, including null, starts
 * nothing.
 */
package com.garbetra.ui.activity;

import android.content.Intent;

import com.garbetra.OnEditSearchListener;
import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.BlogPost;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.activity.article.ArticleResultActivity;
import com.garbetra.ui.activity.blog.BlogResultActivity;
import com.garbetra.ui.activity.classified.ClassifiedResultActivity;
import com.garbetra.ui.activity.deal.DealResultActivity;
import com.garbetra.ui.activity.event.EventResultActivity;
import com.garbetra.ui.activity.listing.ListingResultActivity;

/**
 * Host of the search overlay: a finished search opens the result screen of the searched module.
 */
public class SearchableActivity extends BaseActivity implements OnEditSearchListener {

    @Override
    public void onDone(String keyword, String location, Class<? extends Module> focusedModule) {
        // Matching uses class equality, not instanceof, so only the exact model class matches;
        // e.g. a subclass of Listing starts nothing.
        Intent intent;
        // Articles and blog posts are searched by keyword only.
        if (Listing.class.equals(focusedModule)) {
            intent = new Intent(this, ListingResultActivity.class);
            intent.putExtra(ListingResultActivity.EXTRA_LOCATION, location);
        } else if (Deal.class.equals(focusedModule)) {
            intent = new Intent(this, DealResultActivity.class);
            intent.putExtra(DealResultActivity.EXTRA_LOCATION, location);
        } else if (Event.class.equals(focusedModule)) {
            intent = new Intent(this, EventResultActivity.class);
            intent.putExtra(EventResultActivity.EXTRA_LOCATION, location);
        } else if (Classified.class.equals(focusedModule)) {
            intent = new Intent(this, ClassifiedResultActivity.class);
            intent.putExtra(ClassifiedResultActivity.EXTRA_LOCATION, location);
        } else if (Article.class.equals(focusedModule)) {
            intent = new Intent(this, ArticleResultActivity.class);
        } else if (BlogPost.class.equals(focusedModule)) {
            intent = new Intent(this, BlogResultActivity.class);
        } else {
            // Any other module class, or null, has no result screen, so the search is dropped.
            return;
        }
        // Every branch stores the keyword under ListingResultActivity's key, so each result screen
        // reads it under that key; e.g. an article search puts its keyword under
        // ListingResultActivity.EXTRA_KEYWORD.
        intent.putExtra(ListingResultActivity.EXTRA_KEYWORD, keyword);
        startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
