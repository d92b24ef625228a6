/*
 * Static binding used by classified list rows. It copies a Classified's title, price and location
 * text into the Holder, gives the distance view the item's coordinates, and loads the image with
 * the app-wide image options.
 */
package com.garbetra.ui.fragment.classified;

import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.ui.widget.DistanceTextView;

/**
 * Fills a Holder from a Classified; the currency view fills itself with the configured currency.
 */
public class ClassifiedBind {

	public static void bind(Holder holder, Classified classified) {

		holder.title.setText(classified.getTitle());
		holder.price.setText(classified.getPrice());
		holder.locationInformation.setText(classified.getLocationInformation());
		// Only the coordinates are passed in; the text shown is left to DistanceTextView.
		holder.distance.init(classified.getLatitude(), classified.getLongitude());

		AQuery aq = new AQuery(holder.image);
		// A missing or malformed image URL hides the image view, and a valid one makes it visible
		// again, which matters when a recycled row was hidden before.
		if (URLUtil.isValidUrl(classified.getImageUrl())) {
			aq.image(classified.getImageUrl(), App.imageOpts).visible();
		} else {
			aq.gone();
		}
	}

	public static class Holder {

		public ImageView image;
		public TextView title;
		public TextView currency;
		public TextView price;
		public TextView locationInformation;
		public DistanceTextView distance;

	}

}
