package com.garbetra.ui.fragment.deal;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

/**
 * Fills a Holder from a Deal. image, title, price and discount must be set; distance and
 * listingTitle may be null when the layout has no such view.
 */
public class DealBind {

	public static void bind(Holder holder, Deal deal) {

		Context ctx = holder.image.getContext();

		AQuery aq = new AQuery(holder.image);
		// Both flags are on, so the image is cached in memory and on disk. id() first sets
		// AQuery's request options, which the flag form of image() reads.
		aq.id(holder.image).image(deal.getImageUrl(), true, true);

		holder.title.setText(deal.getTitle());
		// String concatenation renders the raw value, unlike the rounded price in
		// DealOverviewFragment.
		holder.price.setText(deal.getDealValue() + "");
		holder.discount.setText(ctx.getString(R.string.deal_discount_savings, deal.getDiscount()));

		if (holder.distance != null) {
			holder.distance.init(deal.getLatitude(), deal.getLongitude());
		}

		if (holder.listingTitle != null) {
			holder.listingTitle.setText(deal.getListing().getTitle());
		}

	}

	public static class Holder {

		public ImageView image;
		public TextView title;
		public DistanceTextView distance;
		public TextView price;
		public TextView currency;
		public TextView discount;
		public TextView listingTitle;

	}

}
