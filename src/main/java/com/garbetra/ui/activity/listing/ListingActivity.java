/*
 * Displays one listing, fetched asynchronously by the id in the intent, with this activity acting
 * as the request's listener. When neither reviews nor a deal apply, the overview fragment fills
 * the container directly. Otherwise a ViewPager with action-bar tabs is built at runtime: overview
 * first, then reviews, then the deal, each added only when its condition holds. Reviews need the
 * module configuration and both review switches in the stored configuration; the deal needs the
 * module configuration and a deal on the listing. A failure shows a dialog that closes the screen.
 */
package com.garbetra.ui.activity.listing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.ui.activity.BaseDetailActivity;
import com.garbetra.ui.adapter.FragActionBarPagerAdapter;
import com.garbetra.ui.fragment.deal.DealOverviewFragment;
import com.garbetra.ui.fragment.listing.ListingOverviewFragment;
import com.garbetra.ui.fragment.review.ReviewResultFragment;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.Logger;
import com.tasmanianfoodguide.R;

import java.util.List;

public class ListingActivity extends BaseDetailActivity implements RequestListener<ListingResult> {

    public static final String EXTRA_LISTING_ID = "extra:listing";
    /**
     * When this is true and a deal tab is added, the pager is moved to page index 2.
     */
    public static final String EXTRA_IS_DEAL = "extra:deal";
    /**
     * These are set only on the tabbed path and stay null when the single-fragment layout is used.
     */
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private FragActionBarPagerAdapter mAdapter;
    private boolean mIsDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        mIsDeal = getIntent().getBooleanExtra(EXTRA_IS_DEAL, false);
        long listingId = getIntent().getLongExtra(EXTRA_LISTING_ID, 0L);

        ClientRequest request = new ClientRequest.Builder(ListingResult.class)
                .id(listingId).create();
        request.setRequestListener(this);
        request.asyncGet();
    }

    @Override
    public void onSuccess(ListingResult result) {
        List<Listing> listings = result.getResults();
        // A null or empty list returns quietly, leaving the screen blank with no dialog.
        if (listings == null || listings.isEmpty()) {
            return;
        }

        Listing listing = listings.get(0);
        Deal deal = listing.getDeal();

        Configuration conf = ConfigurationManager.from(this).restore();

        // This shared instance may be null, and then both flags are false, so the single overview
        // layout is used.
        ModuleConfResult cnf = ModuleConfResult.getInstance();

        // Example: the module configuration allows reviews but isReviewListingEnabled is false, so
        // hasReview is false; if there is also no deal, the plain layout is used.
        boolean hasReview = cnf != null && cnf.hasReview(listing, Resource.LISTING)
                && conf.isReviewEnabled() && conf.isReviewListingEnabled();
        boolean hasDeal = cnf != null && cnf.hasDeal(listing, Resource.LISTING) && deal != null;

        if (!hasReview && !hasDeal) {
            Fragment f1 = ListingOverviewFragment.newInstance(listing);
            // This runs in the network callback, so the commit must tolerate arriving after state
            // has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f1).commitAllowingStateLoss();
        } else {
            mViewPager = new ViewPager(this);
            // A view built in code has no id, so the pager is given one before it is attached to
            // the container.
            mViewPager.setId(R.id.pager);
            ((ViewGroup) findViewById(R.id.container)).addView(mViewPager);

            mActionBar = getSupportActionBar();
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(false);

            mAdapter = new FragActionBarPagerAdapter(this, mViewPager);

            // Tabs are added in order, so the overview is always page 0, reviews are page 1 when
            // present, and the deal is the last page.
            Fragment f1 = ListingOverviewFragment.newInstance(listing);
            ActionBar.Tab tab1 = mActionBar.newTab();
            TextView customTab1 = createCustomTab(R.string.overview);
            tab1.setCustomView(customTab1);
            // Only the fragment's class and arguments reach the adapter; the instance from
            // newInstance serves to build those arguments.
            mAdapter.addTab(tab1, f1.getClass(), f1.getArguments());
            configureCustomTab(customTab1);

            if (hasReview) {
                Fragment f2 = ReviewResultFragment
                        .newInstance(ReviewModule.LISTING, listing.getId());
                ActionBar.Tab tab2 = mActionBar.newTab();
                TextView customTab2 = createCustomTab(R.string.reviews);
                tab2.setCustomView(customTab2);
                // Unlike the other tabs, this one has text set in addition to its custom view.
                mAdapter.addTab(tab2.setText(R.string.reviews), f2.getClass(), f2.getArguments());
                configureCustomTab(customTab2);
            }

            // The deal tab follows hasDeal, so a deal the module configuration turns off stays
            // hidden even when reviews trigger the tab layout.
            if (hasDeal) {
                // give the deal a minimal copy of its listing: id, title and coordinates
                Listing l = new Listing();
                l.setId(listing.getId());
                l.setTitle(listing.getTitle());
                l.setLatitude(listing.getLatitude());
                l.setLongitude(listing.getLongitude());
                // The deal now refers to the stripped copy instead of the full listing, before its
                // fragment arguments are built below.
                deal.setListing(l);

                Fragment f3 = DealOverviewFragment.newInstance(deal);
                ActionBar.Tab tab3 = mActionBar.newTab();
                TextView customTab3 = createCustomTab(R.string.deal);
                tab3.setCustomView(customTab3);
                mAdapter.addTab(tab3, f3.getClass(), f3.getArguments());
                configureCustomTab(customTab3);

                // Index 2 is the third page. With reviews present that is the deal (overview 0,
                // reviews 1, deal 2).
                if (mIsDeal) {
                    mViewPager.setCurrentItem(2);
                }
            }

            // Setting the limit to the page count (for example 3 with all tabs) keeps every tab's
            // fragment alive while swiping.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        // The throwable is dereferenced for its message, so this method expects a non-null
        // throwable.
        Logger.e(throwable.getMessage(), throwable);
        new AlertDialog.Builder(this)
                .setMessage(R.string.something_wrong_happened_try_again_later)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListingActivity.this.finish();
                    }
                }).show();
    }

    @Override
    public void onCancel() {
    }
}
