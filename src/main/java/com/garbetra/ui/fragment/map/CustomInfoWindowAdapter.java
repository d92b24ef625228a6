/*
 * Supplies the Google Maps info window for a marker by looking up the marker's item in a
 * marker-to-item map shared with its owner, then filling one layout inflated once in the
 * constructor. getInfoWindow reuses that single view for every marker, caching its child views in
 * a Holder kept as the view's tag, and picks a binder overload by the item's runtime type. Because
 * the view is shared, each branch resets the badge, reviews and rating bar so nothing from the
 * previous marker shows through.
 */
package com.garbetra.ui.fragment.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.util.ConfigurationManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.tasmanianfoodguide.R;

import java.util.Map;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Shared by reference with the fragment that adds markers; this class only reads it.
     */
    private final Map<Marker, MapItem> mMarkerMap;
    private final Context mContext;
    private final View mView;
    private final Configuration mConf;

    CustomInfoWindowAdapter(Context context, Map<Marker, MapItem> markerMap) {
        this.mContext = context;
        this.mMarkerMap = markerMap;
        // Inflated once with no parent; the same instance is returned for every marker, so
        // whatever one bind sets stays until the next bind overwrites it.
        this.mView = LayoutInflater.from(mContext).inflate(R.layout.info_window, null);
        // Read once here, so review settings changed later are not seen by this adapter.
        this.mConf = ConfigurationManager.from(mContext).restore();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The child views are looked up only on the first call, then reused from the tag on every
        // later call.
        Holder holder = (Holder) mView.getTag();

        if (holder == null) {
            holder = new Holder();
            holder.title = (TextView) mView.findViewById(R.id.title);
            holder.dealBadge = (TextView) mView.findViewById(R.id.dealBadge);
            holder.ratingBar = (RatingBar) mView.findViewById(R.id.ratingBar);
            holder.distance = (DistanceTextView) mView.findViewById(R.id.distance);
            holder.reviews = (TextView) mView.findViewById(R.id.reviews);

            mView.setTag(holder);
        }

        // A marker with no entry gives null, which matches no branch below, and the view is
        // returned with the content of the last bound item.
        Module item = (Module) mMarkerMap.get(marker);
        ModuleConfResult moduleConfResult = ModuleConfResult.getInstance();

        if (item instanceof Listing) {

            // The rating bar shows only when the module config reports reviews for the item and
            // both the global and the listing review switches are on.
            boolean hasReview = (moduleConfResult.hasReview(item, Resource.LISTING) && mConf.isReviewEnabled() && mConf.isReviewListingEnabled());
            binder(holder, (Listing) item);
            // Set after the binder, which leaves the bar's visibility alone; without it, a bar
            // hidden for a Deal, Classified or Event would stay hidden here.
            holder.ratingBar.setVisibility(hasReview ? View.VISIBLE : View.GONE);
        } else if (item instanceof Deal) {
            binder(holder, (Deal) item);
        } else if (item instanceof Classified) {
            binder(holder, (Classified) item);
        } else if (item instanceof Event) {
            binder(holder, (Event) item);
        }

        return mView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    private void binder(Holder holder, Listing item) {
        holder.title.setText(item.getTitle());
        // The badge shows for any non-zero deal id; INVISIBLE keeps its space so the layout does
        // not shift.
        holder.dealBadge.setVisibility(item.getDealId() != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.distance.init(item.getLatitude(), item.getLongitude());
        // Listings keep the reviews space (INVISIBLE), unlike GONE for the other types.
        holder.reviews.setVisibility(View.INVISIBLE);
        holder.ratingBar.setRating(item.getRating());
    }

    /**
     * Deals, classifieds and events have no badge, reviews or rating, so all three are hidden.
     */
    private void binder(Holder holder, Deal item) {
        holder.title.setText(item.getTitle());
        holder.dealBadge.setVisibility(View.INVISIBLE);
        holder.distance.init(item.getLatitude(), item.getLongitude());
        holder.reviews.setVisibility(View.GONE);
        holder.ratingBar.setVisibility(View.GONE);
    }

    private void binder(Holder holder, Classified item) {
        holder.title.setText(item.getTitle());
        holder.dealBadge.setVisibility(View.INVISIBLE);
        holder.distance.init(item.getLatitude(), item.getLongitude());
        holder.reviews.setVisibility(View.GONE);
        holder.ratingBar.setVisibility(View.GONE);
    }

    private void binder(Holder holder, Event item) {
        holder.title.setText(item.getTitle());
        holder.dealBadge.setVisibility(View.INVISIBLE);
        holder.distance.init(item.getLatitude(), item.getLongitude());
        holder.reviews.setVisibility(View.GONE);
        holder.ratingBar.setVisibility(View.GONE);
    }

    private class Holder {
        TextView title;
        TextView dealBadge;
        RatingBar ratingBar;
        DistanceTextView distance;
        TextView reviews;
    }
}
