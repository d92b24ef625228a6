/*
 * Shows Listing items on a home-style adapter built from categories and listings. getModuleView
 * receives the listing for the position, reuses or inflates a listing row carrying a
 * ListingBind.Holder tag, and binds it through ListingBind.bind. It uses the same row layout and
 * binder as the plain listing adapter.
 */
package com.garbetra.ui.adapter.listing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.adapter.HomeModuleAdapter;
import com.garbetra.ui.fragment.listing.ListingBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * The <b>ProductHomeAdapter</b> is the responsible for display the list of
 * {@link com.garbetra.lib.api.client.model.Listing} at the view.
 *
 */
public class ProductHomeAdapter extends HomeModuleAdapter<Listing> {

    public ProductHomeAdapter(Context context, List<Category> categories, List<Listing> listings) {
        super(context, categories, listings);
    }

    @Override
    public View getModuleView(int position, View cv, ViewGroup parent, Listing listing) {
        View v = cv;

        // Recycled TextViews are dropped in favour of a fresh listing row, so the tag cast below
        // is applied only to rows that carry this holder.
        if (v == null || v instanceof TextView) {
            v = getLayoutInflater().inflate(R.layout.list_listing_item_view, parent, false);

            ListingBind.Holder holder = new ListingBind.Holder();

            holder.title = (TextView) v.findViewById(R.id.title);
            holder.address = (TextView) v.findViewById(R.id.address);
            holder.distance = (DistanceTextView) v.findViewById(R.id.distance);
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.rating = (RatingBar) v.findViewById(R.id.rating);
            holder.dealBadge = v.findViewById(R.id.dealBadge);

            v.setTag(holder);
        }

        ListingBind.Holder holder = (ListingBind.Holder) v.getTag();
        ListingBind.bind(holder, listing);

        return v;
    }
}
