/*
 * Shows the detail screen for one listing. The listing comes either as a parcelable in the
 * arguments, or as an id that onViewCreated sends as an async request, using the first result it
 * gets back. setupViews stores the listing in mListing, fills or hides each section of the layout,
 * and refreshes the options menu. onStart reads mListing to send an analytics screen hit, and
 * onPrepareOptionsMenu reads it to fill the share item, so neither does anything until setupViews
 * has run. onPause pauses the video WebView that setupViews may have loaded.
 */
package com.garbetra.ui.fragment.listing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.lib.api.client.model.ModuleConfResult;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.activity.CheckInActivity;
import com.garbetra.ui.activity.listing.ListingResultActivity;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.IntentUtil;
import com.garbetra.util.VideoUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.List;

public class ListingOverviewFragment extends Fragment{

   /**
    * Argument keys. Each factory sets exactly one of them, and onViewCreated checks ARG_LISTING
    * before falling back to ARG_LISTING_ID.
    */
   public static final String ARG_LISTING = "arg:listing";
   public static final String ARG_LISTING_ID = "arg:listingId";

   /**
    * Use when the listing is already in memory: the view is filled straight away and no request is
    * sent.
    */
   public static ListingOverviewFragment newInstance(Listing listing) {
      Bundle args = new Bundle();
      args.putParcelable(ARG_LISTING, listing);

      ListingOverviewFragment f = new ListingOverviewFragment();
      f.setArguments(args);

      return f;
   }

   /**
    * Use when only the id is known: the listing is fetched in onViewCreated before anything is
    * shown.
    */
   public static ListingOverviewFragment newInstance(long listingId){
      Bundle args = new Bundle();
      args.putLong(ARG_LISTING_ID, listingId);

      ListingOverviewFragment f = new ListingOverviewFragment();
      f.setArguments(args);

      return f;
   }

   /**
    * Set only by setupViews. It stays null while an id-based request is pending or after it
    * returns no result.
    */
   private Listing mListing;


   @Override
   public void onStart() {
      super.onStart();

      // The listing may still be loading when created from an id
      if (mListing != null) {
         Tracker t = App.getGaTracker();
         // The title goes into the screen name, so a listing titled "Cafe" is reported as
         // "[Android][Listing] Detail - [Cafe]".
         t.setScreenName("[Android][Listing] Detail - ["+mListing.getTitle()+"]");
         t.send(new HitBuilders.AppViewBuilder().build());
         // The screen name is cleared after the hit so that later hits sent through the shared
         // tracker do not carry this listing's name.
         t.setScreenName(null);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Not attached here, because the fragment manager adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.fragment_listing_overview, container, false);
   }

   @Override
   public void onPause() {
      /** Pause webview */
      try {
         // WebView.onPause is found by reflection and invoked on the video view. Any exception is
         // swallowed so that super.onPause is always reached.
         Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(getView().findViewById(R.id.webView), (Object[]) null);
      } catch (Exception e) {/** Do nothing */}

      super.onPause();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      Listing listing = null;
      if (getArguments() != null)
         listing = getArguments().getParcelable(ARG_LISTING);

      if (listing != null)
         //Instancia feita com objeto
         setupViews(listing);
      else {
         //Instancia feita com id
         long id = 0;

         // With no arguments the id stays 0, and that 0 is still sent as the request id.
         if (getArguments() != null)
            id = getArguments().getLong(ARG_LISTING_ID, 0);

         ClientRequest request =
               new ClientRequest.Builder(ListingResult.class)
               .id(id)
               .create();

         request.setRequestListener(new RequestListener<ListingResult>() {
            @Override
            public void onSuccess(ListingResult result) {
               // Only the first result is rendered. A null or empty list leaves the layout
               // unfilled and shows no message.
               List<Listing> listings = result.getResults();

               if (listings != null && !listings.isEmpty())
                  setupViews(listings.get(0));
            }

            @Override
            public void onFail(Throwable throwable) {
               // The failure's own message is shown as a short toast.
               Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
         });

         // Returns without waiting; the listener above receives the result when the request
         // completes.
         request.asyncGet();
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Without this call the menu callbacks below are never invoked for this fragment.
      setHasOptionsMenu(true);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);

      // The share menu is always inflated. Its item only gets an intent, and is only made visible,
      // in onPrepareOptionsMenu once a listing exists.
      inflater.inflate(R.menu.share, menu);
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      if (mListing != null){
         MenuItem item = menu.findItem(R.id.action_share);

         // The shared text is the title, a space, then the friendly URL.
         item.setIntent(IntentUtil.buildShare(mListing.getTitle() + " " + mListing.getFriendlyUrl()));
         item.setVisible(true);
      }
   }

   //---------------------------------------------------------------
   private void setupViews(final Listing listing){
      // Storing the listing before invalidating the menu lets onPrepareOptionsMenu, which runs
      // again after the invalidation, attach the share intent. The null check covers a request
      // result that arrives after the fragment has left its activity.
      mListing = listing;

      if (getActivity() != null)
         getActivity().supportInvalidateOptionsMenu();

      // Each aq.id(...) call below selects a child of the fragment's root view by id, and the
      // calls chained after it act on that child.
      AQuery aq = new AQuery(getView());

      //TITLE
      if (URLUtil.isValidUrl(listing.getImageUrl()))
         aq.id(R.id.image)
            .image(listing.getImageUrl(), App.imageOpts)
            .clicked(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  IntentUtil.openGallery(getActivity(), listing.getTitle(), listing.getGallery());
               }
            });
      else
         aq.id(R.id.imagePlace).gone();

      ArrayList<Photo> gallery = listing.getGallery();
      // A gallery of 3 photos shows "3". A null or empty gallery gives an empty string, and the
      // true argument then hides the view.
      aq.id(R.id.imageCount).text(gallery != null && !gallery.isEmpty() ? gallery.size()+"" : "", true);

      aq.id(R.id.title).text(listing.getTitle());

      //DESCRIPTION
      aq.id(R.id.description).text(listing.getDescription(), true);

      //RATING
      Configuration conf = ConfigurationManager.from(getActivity()).restore();

      // Reviews show only when all four checks pass. The null check comes first so that hasReview
      // is never called on a missing ModuleConfResult instance.
      boolean hasReview =
            ModuleConfResult.getInstance() != null &&
            ModuleConfResult.getInstance().hasReview(listing, Resource.LISTING) &&
            conf.isReviewEnabled() &&
            conf.isReviewListingEnabled();

      if (hasReview) {
         aq.id(R.id.ratingBar).visible().rating(listing.getRating());
         // The total is wrapped in parentheses, e.g. 12 reviews shows "(12)".
         aq.id(R.id.reviews).visible().text(String.format("(%d)", listing.getTotalReviews()));
      } else {
         aq.id(R.id.ratingBar).gone();
         aq.id(R.id.reviews).gone();
      }

      //OPERATION TIME
      if (TextUtils.isEmpty(listing.getHoursWork()))
         aq.id(R.id.hoursWorkPlace).gone();
      else {
         // Hours, features and extra fields share one pattern: the whole container is hidden when
         // its text is empty, and otherwise made visible and filled.
         aq.id(R.id.hoursWorkPlace).visible();
         aq.id(R.id.hoursWork).text(listing.getHoursWork());
      }

      //FEATURES
      if (TextUtils.isEmpty(listing.getFeatures()))
         aq.id(R.id.featuresPlace).gone();
      else {
         aq.id(R.id.featuresPlace).visible();
         aq.id(R.id.features).text(listing.getFeatures());
      }

      //EXTRA FIELDS
      if (TextUtils.isEmpty(listing.getExtraFields()))
         aq.id(R.id.extraFieldsPlace).gone();
      else {
         aq.id(R.id.extraFieldsPlace).visible();
         aq.id(R.id.extraFields).text(listing.getExtraFields());
      }

      //TAGS
      final FlowLayout categoriesView = (FlowLayout) aq.id(R.id.tags).getView();
      // The tag views are rebuilt from scratch on every call; see listingCategories.
      listingCategories(categoriesView, listing);

      //EXPANDED OPTIONS
      if (TextUtils.isEmpty(listing.getDescription()))
         aq.id(R.id.expandableView).gone();

      //VIDEO SNIPPET
      if (TextUtils.isEmpty(listing.getVideoSnippet()))
         aq.id(R.id.videoPlace).gone();
      else {
         aq.id(R.id.videoPlace).visible();

         // The snippet is loaded into the same WebView that onPause pauses.
         WebView videoWeb = aq.id(R.id.webView).getWebView();
         VideoUtil.setupWebView(videoWeb, listing.getVideoSnippet());
      }

      //LOCATION
      final boolean thereIsModuleLocation = listing.getLatitude() != 0.0 || listing.getLongitude() != 0.0;

      // thereIsModuleLocation treats coordinates of exactly (0.0, 0.0) as no location. Directions
      // also need LocationUtils.LAST_LOCATION, so a listing with coordinates but no stored last
      // location still shows the map, but not the directions link.
      final boolean isGetDirectionsPossible = thereIsModuleLocation && LocationUtils.LAST_LOCATION != null;

      // The address text is only set when present; an empty address leaves that view as the layout
      // defines it.
      final boolean hasAddress = !TextUtils.isEmpty(listing.getLocationInformation());

      if (hasAddress)
         aq.id(R.id.address).text(listing.getLocationInformation());

      // When directions are possible the whole location block becomes tappable. Otherwise the
      // label is made invisible rather than gone, so it keeps its space in the layout.
      if (isGetDirectionsPossible)
         aq.id(R.id.locationPlace).clickable(true).clicked(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  IntentUtil.getDirections(getActivity(), listing.getLatitude(), listing.getLongitude());
               }
            });
      else
         aq.id(R.id.get_directions).invisible();

      //MAP PREVIEW
      if (thereIsModuleLocation) {
         // The map fragment is found through the fragment manager by its id. When getMap returns
         // null, the camera, marker and click listener are skipped, but the map view is still made
         // visible below.
         SupportMapFragment mapFragment =(SupportMapFragment)getFragmentManager().findFragmentById(R.id.maps);

         final GoogleMap map = mapFragment.getMap();
         if (map != null) {
            UiSettings ui = map.getUiSettings();
            ui.setZoomControlsEnabled(false);
            ui.setZoomGesturesEnabled(false);
            // All gestures are off, so the map acts as a static preview. A tap goes to the click
            // listener, which opens the full map detail for this listing.
            ui.setAllGesturesEnabled(false);

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
               @Override
               public void onMapClick(LatLng latLng) {
                  //Ao clicar abre o mapa
                  IntentUtil.openMapDetail(getActivity(), listing);
               }
            });

            // The camera is centred on this point at zoom level 14, and a business pin marker is
            // placed there.
            LatLng point = new LatLng(listing.getLatitude(), listing.getLongitude());

            //Default Zoom level
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));

            //Add marker
            map.addMarker(new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_business))
            );
         }

         aq.id(R.id.maps).visible();
      }
      else
         aq.id(R.id.maps).gone();

      //Esconder "where" se não tiver nenhum conteúdo pra exibir
      if (!thereIsModuleLocation && !isGetDirectionsPossible && !hasAddress)
         aq.id(R.id.locationPlace).gone();

      //BUTTONS
      // Toggle Favorite
      FavoriteCheckBox favoriteCheckBox = (FavoriteCheckBox)aq.id(R.id.favorite).getCheckBox();
      // The checkbox gets the listing itself, whereas the distance view below gets only the
      // coordinates.
      favoriteCheckBox.init(listing);

      //Distance
      DistanceTextView distanceTextView = (DistanceTextView) aq.id(R.id.distance).getTextView();
      distanceTextView.init(listing.getLatitude(), listing.getLongitude());

      // Send Email - exibir condicionalmente levando em conta se valor foi definido e é válido
      boolean hasValidEmail =
            !TextUtils.isEmpty(listing.getEmail()) &&
            Patterns.EMAIL_ADDRESS.matcher(listing.getEmail()).matches();

      // The email button only gets a click handler when the address is non-empty and matches
      // Patterns.EMAIL_ADDRESS; otherwise it is removed from the layout.
      if (hasValidEmail)
         aq.id(R.id.emailButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               IntentUtil.sendEmail(getActivity(), listing);
            }
         });
      else
         aq.id(R.id.emailButton).gone();

      //CHECKIN
      aq.id(R.id.checkinButton).clicked(new View.OnClickListener() {
         // Check-in is wired up for every listing, with no condition.
         @Override
         public void onClick(View view) {
            checkIn(listing);
         }
      });

      // WEBSITE - exibir condicionalmente levando em conta se valor foi definido e é válido
      boolean hasValidUrl =
            !TextUtils.isEmpty(listing.getUrl()) &&
            URLUtil.isValidUrl(listing.getUrl());

      // A valid URL also becomes the button text. A value such as "example" fails
      // URLUtil.isValidUrl, so the button is hidden.
      if (hasValidUrl)
         aq.id(R.id.websiteButton)
               .text(listing.getUrl(), true)
               .visible().clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               IntentUtil.openUrl(getActivity(), listing.getUrl());
            }
         });
      else
         aq.id(R.id.websiteButton).gone();

      // CALL BUSINESS - exibir condicionalmente levando em conta se valor foi definido e é válido
      boolean hasValidPhone =
            !TextUtils.isEmpty(listing.getPhoneNumber()) &&
            Patterns.PHONE.matcher(listing.getPhoneNumber()).matches();

      // The phone number must match Patterns.PHONE before the dial button is shown.
      if (hasValidPhone)
         aq.id(R.id.callBusiness).visible().clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               IntentUtil.openDial(getActivity(), listing.getPhoneNumber());
            }
         });
      else
         aq.id(R.id.callBusiness).gone();
   }
   //CATEGORIES
   private void listingCategories(FlowLayout categoriesView, Listing listing) {
      // The flow layout's context is used both to inflate each tag and to start the result
      // activity when a tag is tapped.
      final Context ctx = categoriesView.getContext();
      LayoutInflater inflater = LayoutInflater.from(ctx);

      // Clearing first stops repeated setupViews calls from adding duplicate tags.
      categoriesView.removeAllViews();
      if (listing.getCategories() != null && !listing.getCategories().isEmpty()) {
         for (final Category c : listing.getCategories()) {
            // The tag is inflated against the flow layout without attaching it, so it takes that
            // parent's layout params; addView below then adds it.
            TextView t = (TextView) inflater.inflate(R.layout.article_category_view, categoriesView, false);

            t.setText(c.getName());
            t.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  Intent i = new Intent(ctx, ListingResultActivity.class);
                  // The tapped category is passed under "extra:category" to open a result list for
                  // that category.
                  i.putExtra("extra:category", c);

                  ctx.startActivity(i);
               }
            });

            categoriesView.addView(t);
         }

         categoriesView.setVisibility(View.VISIBLE);

      } else
         categoriesView.setVisibility(View.GONE);

      // The layout is invalidated after the tags are replaced and its visibility is toggled.
      categoriesView.invalidate();
   }

   private void checkIn(Listing listing) {
      Intent i = new Intent(getActivity(), CheckInActivity.class);
      // The cast picks the Parcelable overload of putExtra, and the listing is stored under the
      // key "module".
      i.putExtra("module", (Parcelable) listing);
      startActivity(i);
   }
}
