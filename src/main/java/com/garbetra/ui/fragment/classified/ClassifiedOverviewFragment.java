/*
 * Shows one classified taken from the fragment arguments. Once the view exists, setupViews fills
 * it through AQuery, stores the classified in mClassified and asks the activity to rebuild its
 * menu. That rebuild lets onPrepareOptionsMenu point the share item at the title and friendly URL.
 * Each contact button appears only when its value passes a format check, and each category becomes
 * a tag that opens the classified results for that category.
 */
package com.garbetra.ui.fragment.classified;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.ui.activity.classified.ClassifiedResultActivity;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.IntentUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;

/**
 * Detail screen for one classified: image, price, place, description, categories, favourite,
 * share, and contact by e-mail form, phone or website.
 */
public class ClassifiedOverviewFragment extends Fragment {

	public static final String ARG_CLASSIFIED = "arg:classified";

	/**
	 * Stays null until setupViews runs, which keeps the share item hidden until then.
	 */
	private Classified mClassified;

	public static ClassifiedOverviewFragment newInstance(Classified classified) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_CLASSIFIED, classified);

		ClassifiedOverviewFragment f = new ClassifiedOverviewFragment();
		f.setArguments(args);
		return f;
	}

	public Classified getClassified() {
		return getArguments() != null ? (Classified) getArguments().getParcelable(ARG_CLASSIFIED) : null;
	}

	@Override
	public void onStart() {
		super.onStart();

		Tracker t = App.getGaTracker();
		// Reports a detail screen view named with the item's title, then clears the name from the
		// app-wide tracker.
		t.setScreenName("[Android][Classified] Detail - [" + getClassified().getTitle() + "]");
		t.send(new HitBuilders.AppViewBuilder().build());
		t.setScreenName(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_classified_overview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no classified in the arguments, the inflated layout is left unfilled.
		if (getClassified() != null) {
			setupViews(getClassified());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.share, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (mClassified != null) {
			MenuItem item = menu.findItem(R.id.action_share);
			// The share text is the title, a space, then the friendly URL.
			item.setIntent(IntentUtil.buildShare(mClassified.getTitle() + " " + mClassified.getFriendlyUrl()));
			item.setVisible(true);
		}
	}

	private void setupViews(final Classified classified) {
		mClassified = classified;

		if (getActivity() != null) {
			// Invalidating after mClassified is set makes onPrepareOptionsMenu run again with the
			// classified known, which reveals the share item.
			getActivity().supportInvalidateOptionsMenu();
		}

		AQuery aq = new AQuery(getView());

		// A valid URL loads the image and opens the gallery on tap; otherwise the whole image area
		// is hidden, not just the image view.
		if (URLUtil.isValidUrl(classified.getImageUrl())) {
			aq.id(R.id.image).image(classified.getImageUrl(), App.imageOpts).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					IntentUtil.openGallery(getActivity(), classified.getTitle(), classified.getGallery());
				}
			});
		} else {
			aq.id(R.id.imagePlace).gone();
		}

		ArrayList<Photo> gallery = classified.getGallery();
		// The count is the gallery size as text, or empty when there are no photos, and AQuery's
		// true flag hides the view when the text is empty.
		aq.id(R.id.imageCount).text(gallery != null && !gallery.isEmpty() ? "" + gallery.size() : "", true);
		aq.id(R.id.title).text(classified.getTitle());
		aq.id(R.id.price).text(classified.getPrice());
		aq.id(R.id.address).text(classified.getLocationInformation(), true);
		aq.id(R.id.description).text(classified.getDescription(), true);

		// The whole contact-name row is hidden when there is no name and shown again when there is
		// one.
		if (TextUtils.isEmpty(classified.getContactName())) {
			aq.id(R.id.contactNamePlace).gone();
		} else {
			aq.id(R.id.contactNamePlace).visible();
			aq.id(R.id.contactName).text(classified.getContactName());
		}

		classifiedCategories((FlowLayout) aq.id(R.id.tags).getView(), classified);

		FavoriteCheckBox favoriteCheckBox = (FavoriteCheckBox) aq.id(R.id.favorite).getCheckBox();
		favoriteCheckBox.init(classified);

		DistanceTextView distanceTextView = (DistanceTextView) aq.id(R.id.distance).getTextView();
		distanceTextView.init(classified.getLatitude(), classified.getLongitude());

		// The e-mail button appears only for a non-empty value matching the platform e-mail
		// pattern, and the whole classified is passed to sendEmail.
		if (!TextUtils.isEmpty(classified.getEmail()) && Patterns.EMAIL_ADDRESS.matcher(classified.getEmail()).matches()) {
			aq.id(R.id.emailButton).visible().clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.sendEmail(getActivity(), classified);
				}
			});
		} else {
			aq.id(R.id.emailButton).gone();
		}

		// The call button appears only when the phone value matches the platform phone pattern,
		// and that value is passed to the dialer.
		if (!TextUtils.isEmpty(classified.getPhone()) && Patterns.PHONE.matcher(classified.getPhone()).matches()) {
			aq.id(R.id.callButton).visible().clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.openDial(getActivity(), classified.getPhone());
				}
			});
		} else {
			aq.id(R.id.callButton).gone();
		}

		// The website button uses the URL itself as its label and is hidden when the URL is empty
		// or not valid.
		if (!TextUtils.isEmpty(classified.getUrl()) && URLUtil.isValidUrl(classified.getUrl())) {
			aq.id(R.id.websiteButton).text(classified.getUrl(), true).visible().clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.openUrl(getActivity(), classified.getUrl());
				}
			});
		} else {
			aq.id(R.id.websiteButton).gone();
		}
	}

	private void classifiedCategories(FlowLayout categoriesView, Classified classified) {
		final Context ctx = categoriesView.getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Old tags are removed first, so a repeated call does not add the same categories twice.
		categoriesView.removeAllViews();

		if (classified.getCategories() != null && !classified.getCategories().isEmpty()) {
			for (final Category c : classified.getCategories()) {
				// Inflated with attachToRoot false so the FlowLayout's layout params apply, and
				// then added explicitly below.
				TextView t = (TextView) inflater.inflate(R.layout.article_category_view, categoriesView, false);
				t.setText(c.getName());
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tag captures its own Category and starts ClassifiedResultActivity
						// with it as the category extra, using the FlowLayout's context.
						Intent i = new Intent(ctx, ClassifiedResultActivity.class);
						i.putExtra(ClassifiedResultActivity.EXTRA_CATEGORY, c);
						ctx.startActivity(i);
					}
				});
				categoriesView.addView(t);
			}
			categoriesView.setVisibility(View.VISIBLE);
		} else {
			categoriesView.setVisibility(View.GONE);
		}
	}

}
