/*
 * Renders Listing items as rows with a view holder. A new row is inflated from the listing item
 * layout, and its title, address, distance, image, rating and deal badge views are found once and
 * stored in a ListingBind.Holder tag. ListingBind.bind then fills them from the item at the
 * position, for both new and recycled rows.
 */
package com.garbetra.ui.adapter.listing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.ui.fragment.listing.ListingBind;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

import java.util.List;

/**
 * The <b>ListingAdapter</b> is the responsible for display the list of
 * {@link com.garbetra.lib.api.client.model.Listing} at the view.
 *
 */
public class ListingAdapter extends ModuleAdapter<Listing> {

    public ListingAdapter(Context context) {
        super(context);
    }

    /**
     * Instead of passing the list to the base constructor, this starts from the empty adapter and
     * then adds the given items through addAll.
     */
    public ListingAdapter(Context context, List<Listing> objects) {
        this(context);
        addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = getLayoutInflater().inflate(R.layout.list_listing_item_view, parent, false);

            ListingBind.Holder holder = new ListingBind.Holder();

            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.address = (TextView) rowView.findViewById(R.id.address);
            holder.distance = (DistanceTextView) rowView.findViewById(R.id.distance);
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            holder.rating = (RatingBar) rowView.findViewById(R.id.rating);
            // The deal badge is kept as a plain View, with no cast to a widget type.
            holder.dealBadge = rowView.findViewById(R.id.dealBadge);

            rowView.setTag(holder);
        }

        Listing listing = getItem(position);

        ListingBind.Holder holder = (ListingBind.Holder) rowView.getTag();
        ListingBind.bind(holder, listing);

        return rowView;
    }
}
