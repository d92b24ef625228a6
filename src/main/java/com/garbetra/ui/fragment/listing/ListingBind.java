/*
 * Copies a Listing's fields into the views held by a Holder. Any Holder field may be null, and
 * only non-null views are filled, so one bind call serves layouts that show different subsets of
 * these views.
 */
package com.garbetra.ui.fragment.listing;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.util.ConfigurationManager;

public class ListingBind {

    public static void bind(Holder holder, Listing item) {
        if (holder.title != null) {
            holder.title.setText(item.getTitle());
        }
        if (holder.distance != null) {
            holder.distance.init(item.getLatitude(), item.getLongitude());
        }
        if (holder.dealBadge != null) {
            // INVISIBLE keeps the badge's space in the layout when there is no deal.
            holder.dealBadge.setVisibility(item.hasDeal() ? View.VISIBLE : View.INVISIBLE);
        }
        if (holder.address != null) {
            holder.address.setText(!TextUtils.isEmpty(item.getLocationInformation()) ? item.getLocationInformation()
                    : "");
        }

        if (holder.rating != null) {
            Context context = holder.rating.getContext();
            Configuration config = ConfigurationManager.from(context).restore();
            // The rating shows only when the module configuration exists and enables reviews for
            // this listing, and the stored configuration enables both reviews and listing reviews.
            // The value is set even when the bar is hidden.
            boolean reviewEnabled = ModuleConfResult.getInstance() != null
                    && ModuleConfResult.getInstance().hasReview(item, Resource.LISTING)
                    && config.isReviewEnabled()
                    && config.isReviewListingEnabled();

            holder.rating.setRating(item.getRating());
            holder.rating.setVisibility(reviewEnabled ? View.VISIBLE : View.GONE);
        }
        if (holder.image != null) {
            if (URLUtil.isValidUrl(item.getImageUrl())) {
                // AQuery loads the image with memory and file caching, a target width of 200 and
                // no fallback resource. A missing or invalid URL hides the view instead.
                new AQuery(holder.image).id(holder.image).image(item.getImageUrl(), true, true, 200, 0);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }
    }

    public static class Holder {

        public TextView title;

        public TextView address;

        public RatingBar rating;

        public DistanceTextView distance;

        public ImageView image;

        public View dealBadge;
    }
}
