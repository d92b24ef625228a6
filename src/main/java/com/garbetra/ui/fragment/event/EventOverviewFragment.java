/*
 * Shows the detail screen for one event. The fragment is built through newInstance, either with
 * the Event itself or with only its id. onViewCreated binds a given Event at once, or otherwise
 * fetches the event by id and binds the first result. setupViews stores the event in mEvent, which
 * the options menu uses for its share item, and fills each section: image, text, video, contact,
 * category tags, location and map, favorite, distance and action buttons. Most optional sections
 * are hidden when their data is empty or not valid.
 */
package com.garbetra.ui.fragment.event;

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
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Category;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.activity.CheckInActivity;
import com.garbetra.ui.activity.event.EventResultActivity;
import com.garbetra.ui.widget.DistanceTextView;
import com.garbetra.ui.widget.FavoriteCheckBox;
import com.garbetra.ui.widget.FlowLayout;
import com.garbetra.util.IntentUtil;
import com.garbetra.util.VideoUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tasmanianfoodguide.R;

import java.util.ArrayList;
import java.util.List;

public class EventOverviewFragment extends Fragment {
    private Event mEvent;

    /**
     * Argument keys; each newInstance sets exactly one of them.
     */
    public static final String ARG_EVENT = "arg:listing";
    public static final String ARG_EVENT_ID = "arg:listingId";

    /**
     * An empty public constructor lets the framework recreate the fragment; data travels only
     * through the arguments Bundle.
     */
    public EventOverviewFragment() {
    }

    public static EventOverviewFragment newInstance(Event event) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_EVENT, event);

        EventOverviewFragment f = new EventOverviewFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * With only an id, the event is fetched over the network in onViewCreated.
     */
    public static EventOverviewFragment newInstance(long eventId) {
        Bundle args = new Bundle();
        args.putLong(ARG_EVENT_ID, eventId);

        EventOverviewFragment f = new EventOverviewFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker t = App.getGaTracker();
        // The event is not loaded yet when it is requested by id
        String title = mEvent != null ? mEvent.getTitle() : "";
        t.setScreenName("[Android][Event] Detail - [" + title + "]");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.setScreenName(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A parcelled event is bound directly, without any request.
        Event event = getArguments() != null ? (Event) getArguments().getParcelable(ARG_EVENT) : null;
        if (event != null)
            setupViews(event);
        else {
            // The id stays 0 when there are no arguments or the key is missing, and the request is
            // then built with id 0.
            long id = 0;
            if (getArguments() != null)
                id = getArguments().getLong(ARG_EVENT_ID, 0);

            ClientRequest request = new ClientRequest.Builder(EventResult.class)
                    .id(id)
                    .create();

            // The listener may fire after the fragment is detached; getActivity() and getView()
            // are then null, so it returns at once.
            request.setRequestListener(new RequestListener<EventResult>() {
                @Override
                public void onSuccess(EventResult result) {
                    if (getView() == null)
                        return;
                    // Only the first event of the result is shown; a null or empty list leaves the
                    // views unfilled.
                    List<Event> events = result.getResults();
                    if (events != null && !events.isEmpty()) {
                        setupViews(events.get(0));
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    if (getActivity() == null)
                        return;
                    // The failure message is shown as a short toast.
                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {}
            });

            request.asyncGet();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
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

        // The share item keeps its inflated state until an event is known. setupViews invalidates
        // the menu, so this method runs again once mEvent is set, and the share text is the title,
        // a space and the friendly URL.
        if (mEvent != null) {
            MenuItem item = menu.findItem(R.id.action_share);
            item.setIntent(IntentUtil.buildShare(mEvent.getTitle() + " " + mEvent.getFriendlyUrl()));
            item.setVisible(true);
        }
    }

    private void setupViews(final Event event) {
        mEvent = event;

        // Rebuilds the options menu so onPrepareOptionsMenu can show the share item for the new
        // event.
        if (getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();

        // Every view below is looked up by id inside the fragment's root view.
        AQuery aq = new AQuery(getView());

        // Tapping the image opens the event's photo gallery; without a valid URL, the whole image
        // area is hidden.
        if (URLUtil.isValidUrl(event.getImageUrl())) {
            aq.id(R.id.image).image(event.getImageUrl(), App.imageOpts).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.openGallery(getActivity(), event.getTitle(), event.getGallery());
                }
            });
        } else {
            aq.id(R.id.imagePlace).gone();
        }

        ArrayList<Photo> gallery = event.getGallery();
        // Shows the photo count, so three photos give "3". With no photos the text is empty, and
        // the true flag hides the view when the text is empty.
        aq.id(R.id.imageCount).text(gallery != null && !gallery.isEmpty() ? gallery.size() + "" : "", true);

        aq.id(R.id.title).text(event.getTitle());
        // The true flag likewise hides place and description when their text is empty.
        aq.id(R.id.place).text(event.getLocationName(), true);
        aq.id(R.id.description).text(event.getDescription(), true);

        // The expandable container around the description is also hidden when there is no
        // description.
        if (TextUtils.isEmpty(event.getDescription()))
            aq.id(R.id.expandableView).gone();

        // Uses the same date and time text as the event list rows.
        aq.id(R.id.when).text(EventBind.getWhen(event));

        // A non-empty video snippet is loaded into the WebView by VideoUtil; otherwise the video
        // area is hidden.
        if (TextUtils.isEmpty(event.getVideoSnippet())) {
            aq.id(R.id.videoPlace).gone();
        } else {
            aq.id(R.id.videoPlace).visible();
            VideoUtil.setupWebView(aq.id(R.id.webView).getWebView(), event.getVideoSnippet());
        }

        if (TextUtils.isEmpty(event.getContactName())) {
            aq.id(R.id.contactNamePlace).gone();
        } else {
            aq.id(R.id.contactNamePlace).visible();
            aq.id(R.id.contactName).text(event.getContactName());
        }

        FlowLayout categoriesView = (FlowLayout) aq.id(R.id.tags).getView();

        eventCategories(categoriesView, event);

        // A location counts as known when either coordinate is non-zero, so (0, 0) means no
        // location. Directions also need a last known device location.
        final boolean thereIsModuleLocation = event.getLatitude() != 0 || event.getLongitude() != 0;
        final boolean isGetDirectionsPossible = thereIsModuleLocation && LocationUtils.LAST_LOCATION != null;
        final boolean hasAddress = !TextUtils.isEmpty(event.getLocationInformation());

        if (hasAddress)
            aq.id(R.id.address).text(event.getLocationInformation());

        // When directions are possible, the whole location block opens them. Otherwise only the
        // directions label is made invisible, and it keeps its space.
        if (isGetDirectionsPossible) {
            aq.id(R.id.locationPlace).clickable(true).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.getDirections(getActivity(), event.getLatitude(), event.getLongitude());
                }
            });
        } else aq.id(R.id.get_directions).invisible();


        // The map fragment is looked up by id in this fragment's manager. When getMap() returns
        // null, the map is only made visible, with no marker, camera move or click listener.
        if (thereIsModuleLocation) {
            SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.maps);
            GoogleMap map = mapFragment.getMap();

            if (map != null) {
                // Zoom and all gestures are turned off so the small map stays fixed; a tap opens
                // the map detail screen instead.
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setZoomGesturesEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(false);

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        IntentUtil.openMapDetail(getActivity(), event);
                    }
                });

                final LatLng point = new LatLng(event.getLatitude(), event.getLongitude());

                // Centres the camera on the event at zoom level 14 and adds the events pin there.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 14));

                map.addMarker(new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_events)));
            }

            aq.id(R.id.maps).visible();
        } else {
            aq.id(R.id.maps).gone();
        }

        // The location block is hidden only when there are no coordinates, no directions and no
        // address.
        if (!thereIsModuleLocation && !isGetDirectionsPossible && !hasAddress)
            aq.id(R.id.locationPlace).gone();

        //Favorite
        FavoriteCheckBox favoriteCheckBox = (FavoriteCheckBox) aq.id(R.id.favorite).getCheckBox();
        // The favorite checkbox is bound to this event.
        favoriteCheckBox.init(event);

        //Distance
        DistanceTextView distanceTextView = (DistanceTextView) aq.id(R.id.distance).getTextView();
        // The distance view gets the event's coordinates.
        distanceTextView.init(event.getLatitude(), event.getLongitude());

        //Email Button
        final boolean hasValidEmail = !TextUtils.isEmpty(event.getEmail()) && Patterns.EMAIL_ADDRESS.matcher(event.getEmail()).matches();
        // The email button shows only when the email matches Patterns.EMAIL_ADDRESS.
        if (hasValidEmail) {
            aq.id(R.id.emailButton).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.sendEmail(getActivity(), event);
                }
            });
        } else {
            aq.id(R.id.emailButton).gone();
        }

        //Check in Button
        aq.id(R.id.checkinButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check-in button is always wired, whatever data the event has.
                checkIn(event);
            }
        });

        //Website Button
        final boolean hasValidURL = !TextUtils.isEmpty(event.getUrl()) && URLUtil.isValidUrl(event.getUrl());
        // The URL itself is used as the button text; without a valid URL, the button is hidden.
        if (hasValidURL) {
            aq.id(R.id.websiteButton)
                    .text(event.getUrl(), true)
                    .visible()
                    .clicked(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.openUrl(getActivity(), event.getUrl());
                        }
                    });
        } else {
            aq.id(R.id.websiteButton).gone();
        }

        //Call Event Button
        final boolean hasValidPhone = !TextUtils.isEmpty(event.getPhone()) && Patterns.PHONE.matcher(event.getPhone()).matches();
        // The call button shows only when the phone matches Patterns.PHONE, and a tap opens the
        // dialer with that number.
        if (hasValidPhone) {
            aq.id(R.id.callEvent).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.openDial(getActivity(), event.getPhone());
                }
            });
        } else {
            aq.id(R.id.callEvent).gone();
        }
    }

    /**
     * Rebuilds the tag chips, one TextView per category; old chips are removed first so binding
     * again does not duplicate them. Tapping a chip opens the event results screen, and the layout
     * is hidden when there are no categories.
     */
    private void eventCategories(FlowLayout categoriesView, Event event) {
        final Context ctx = categoriesView.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        categoriesView.removeAllViews();

        if (event.getCategories() != null && !event.getCategories().isEmpty()) {
            for (final Category c : event.getCategories()) {
                TextView t = (TextView) inflater.inflate(R.layout.article_category_view, categoriesView, false);
                t.setText(c.getName());
                t.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ctx, EventResultActivity.class);
                        // The clicked category is passed to the event results screen under
                        // "extra:category".
                        i.putExtra("extra:category", c);
                        ctx.startActivity(i);
                    }
                });
                categoriesView.addView(t);
            }
            categoriesView.setVisibility(View.VISIBLE);
        } else {
            categoriesView.setVisibility(View.GONE);
        }

        // Requests a redraw after the child views were replaced.
        categoriesView.invalidate();
    }

    /**
     * Opens the check-in screen with the event under "module".
     */
    private void checkIn(Event event) {
        Intent i = new Intent(getActivity(), CheckInActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        i.putExtra("module", (Parcelable) event);
        startActivity(i);
    }
}
