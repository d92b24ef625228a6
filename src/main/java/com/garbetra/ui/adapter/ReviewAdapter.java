/*
 * Shows reviews as rows holding the reviewer's avatar, title, details with a formatted date,
 * content and rating. When the review has a listing, the row also shows the listing's title, a
 * detail link and a distance label. orderByDistance sorts the adapter's reviews by how far each
 * listing lies from the current location, placing listings at 0,0 and reviews without a listing at
 * the end.
 */
package com.garbetra.ui.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Review;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.widget.DistanceTextView;
import com.tasmanianfoodguide.R;

import java.util.Comparator;
import java.util.List;

@ApiResource(Resource.REVIEW)
public class ReviewAdapter extends ArrayAdapter<Review> {

	/**
	 * Shared by every row: a corner rounding of 100, plus file and memory caching for the avatars.
	 */
	private final ImageOptions mImgOpts = new ImageOptions();
	
	public ReviewAdapter(Context context, List<Review> reviews) {
		super(context, R.layout.list_review_list_item_view, R.id.title, reviews);
		
		mImgOpts.fileCache = true;
		mImgOpts.memCache = true;
		mImgOpts.round = 100;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or recycles the row and writes the review's toString into
		// R.id.title, which is overwritten below.
		View v = super.getView(position, convertView, parent);
		
        Review curr = getItem(position);
        
		AQuery aq = new AQuery(v);
		aq.id(R.id.image).image(curr.getReviewerAvatarUrl(), mImgOpts);
		aq.id(R.id.title).text(curr.getTitle());
		// Builds "name - location " followed by the date passed through the review date format
		// string.
		aq.id(R.id.publishInfo).text(curr.getReviewerName() + " - " + curr.getReviewerLocation() + " " + getContext().getString(R.string.dt_fmt_review_list_item, curr.getDateTime()));
		aq.id(R.id.description).text(curr.getContent());
		aq.id(R.id.ratingBar).rating(curr.getRating());
		Listing listing = curr.getListing();
		// A recycled row may keep visibility set by an earlier review, so both branches set the
		// listing views explicitly.
		if (listing != null) {
			aq.id(R.id.listingTitle).text(listing.getTitle()).visible();
			aq.id(R.id.viewListingDetail).visible();
			DistanceTextView distance = (DistanceTextView) aq.id(R.id.distance).visible().getView();
			// The distance view gets the listing's coordinates and works out its own distance text
			// from them.
			distance.init(listing.getLatitude(), listing.getLongitude());
		} else {
			aq.id(R.id.listingTitle).gone();
			aq.id(R.id.viewListingDetail).gone();
			aq.id(R.id.distance).gone();
		}		
		return v;
	}
	
	/**
	 * Order by distance in m
	 */
	public void orderByDistance() {
		// ArrayAdapter's sort reorders the backing list in place and notifies the list when
		// notify-on-change is on, which is the default.
		sort(new Comparator<Review>() {

			@Override
			public int compare(Review lhs, Review rhs) {
				// A review without a listing gives a null here and goes after every review with
				// one; two such reviews compare as equal.
				MapItem l = (lhs.getListing() instanceof MapItem) ? lhs.getListing() : null;
				MapItem r = (rhs.getListing() instanceof MapItem) ? rhs.getListing() : null;
				if (l != null && r != null) {
					/**
					 * First rule: items at 0,0 (no location) go last
					 */
					if (l.getLatitude() == 0 && l.getLongitude() == 0) {
						// Two listings at 0,0 compare equal; otherwise the left one goes after, so
						// unlocated listings sink below located ones.
						return (r.getLatitude() == 0 && r.getLongitude() == 0) ? 0 : 1;
					} else if (r.getLatitude() == 0 && r.getLongitude() == 0) {
						return -1;
					}
					
					// A throwaway Location carries each listing's coordinates to the helper that
					// measures the distance from the current position in metres.
					Location ll = new Location("");
					ll.setLatitude(l.getLatitude());
					ll.setLongitude(l.getLongitude());
					double d1 = LocationUtils.getDistanceFromMeInMeters(ll);
					
					Location rl = new Location("");
					rl.setLatitude(r.getLatitude());
					rl.setLongitude(r.getLongitude());
					double d2 = LocationUtils.getDistanceFromMeInMeters(rl);
					
					// Closer listings come first, so 300 m sorts before 1200 m; equal distances
					// return 0.
					return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
				}
				// With the left listing missing and the right present, this gives 1 - 0 = 1, so
				// the left sorts later; the reverse gives 0 - 1 = -1.
				return (l == null ? 1 : 0) - (r == null ? 1 : 0);
			}
			
		});
	}

}
