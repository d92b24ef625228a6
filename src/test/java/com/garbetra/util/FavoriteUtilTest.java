/*
 * Checks that FavoriteUtil, built on the application context, saves a deal and an article, reads
 * each back by class with the fields their rows show, and removes one. A single test runs the
 * round trip in order: save, query, then delete. It also checks that a listing reached only
 * through a saved deal is not itself a favourite.
 */
package com.garbetra.util;

import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Listing;

import com.google.common.collect.Lists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Favourites kept in the app's database, one table per module class.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteUtilTest {

    @Test
    public void favouriteIsSavedReadBackAndRemoved() {
        FavoriteUtil favorites = new FavoriteUtil(RuntimeEnvironment.getApplication());

        Listing listing = new Listing();
        listing.setId(7);
        listing.setTitle("Fish Co");
        listing.setCategories(Lists.newArrayList(new Category()));
        Deal deal = new Deal();
        deal.setId(201);
        deal.setTitle("Two for one");
        deal.setListing(listing);
        Article article = new Article();
        article.setId(801);
        article.setSummary("Two days, eight meals");
        // A review count is set so the read-back shows more than the summary is stored.
        article.setTotalReviews(2);

        favorites.saveFavorite(deal);
        favorites.saveFavorite(article);

        assertTrue(favorites.isFavorite(deal));
        List<Deal> deals = favorites.getAll(Deal.class);
        assertEquals(1, deals.size());
        // the deal row shows its listing's title
        assertEquals("Fish Co", deals.get(0).getListing().getTitle());
        Article stored = favorites.getAll(Article.class).get(0);
        assertEquals("Two days, eight meals", stored.getSummary());
        assertEquals(2, stored.getTotalReviews());
        // The listing was never saved itself, so it is no favourite even though the saved deal
        // holds it.
        assertFalse(favorites.isFavorite(listing));

        favorites.removeFavorite(deal);
        assertFalse(favorites.isFavorite(deal));
        // Removing the only deal leaves no stored deals.
        assertTrue(favorites.getAll(Deal.class).isEmpty());
    }
}
