/*
 * Fills one event row's views from an Event and builds the date and location text shown for it.
 * bind writes into whichever Holder fields are non-null. It uses getWhen and
 * getLocationInformation for the text, and EventOverviewFragment also calls getWhen.
 */
package com.garbetra.ui.fragment.event;

import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.ui.widget.DistanceTextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventBind {
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM", Locale.getDefault());
    private static final SimpleDateFormat FULLTIME_FORMAT = new SimpleDateFormat("' - 'ha", Locale.getDefault());
    private static final SimpleDateFormat HALFTIME_FORMAT = new SimpleDateFormat("' - 'h:mma", Locale.getDefault());

    /**
     * Each null TextView or distance field in the Holder is skipped, so one Holder type can serve
     * layouts that lack some of these views.
     */
    public static void bind(Holder h, Event event) {
        if (h.title != null) {
            h.title.setText(event.getTitle());
        }

        if (h.locationName != null) {
            h.locationName.setText(getLocationInformation(event));
        }

        if (h.when != null) {
            h.when.setText(getWhen(event));
        }

        if (h.distance != null)
            h.distance.init(event.getLatitude(), event.getLongitude());

        if (h.address != null)
            h.address.setText(event.getLocationInformation());

        //Images
        AQuery aq = new AQuery(h.image);
        // An image whose URL is not valid is hidden with gone, so it takes no space in the row.
        if (URLUtil.isValidUrl(event.getImageUrl())) {
            aq.id(h.image).image(event.getImageUrl(), true, true).visible();
        } else {
            aq.gone();
        }
    }

    /**
     * A recurring event shows its recurrence text instead of a date. A non-empty time string is
     * then appended after a comma, so start date "Sat, 05 Apr" with time "7pm" gives "Sat, 05 Apr,
     * 7pm".
     */
    public static String getWhen(Event event) {
        String when = "";

        if (event.isRecurring()) {
            when = event.getRecurringString();
        } else if (event.getStartDate() != null) {
            when += DATE_FORMAT.format(event.getStartDate());
        }

        if (!TextUtils.isEmpty(event.getTimeString()))
            when += ", " + event.getTimeString();

        return when;
    }

    /**
     * Uses the location information when the location name is null or empty.
     */
    public static String getLocationInformation(Event event) {
        return TextUtils.isEmpty(event.getLocationName()) ? event.getLocationInformation() : event.getLocationName();
    }

    /**
     * Holds the views of one row; any of them may be left null.
     */
    public static class Holder {
        public TextView title;
        public TextView locationName;
        public TextView when;
        public ImageView image;
        public TextView address;
        public DistanceTextView distance;
    }
}
