/*
 * Shows the distance from the user's last known location to a target point, in miles or kilometres
 * as the configuration says, and refreshes it on each location-changed broadcast. The target is
 * set through init. The receiver is registered while the view is attached to a window and
 * unregistered on detach, so refreshes only happen in between. The text colour comes from the
 * theme unless the dtv_useThemeColor attribute is false.
 */
package com.garbetra.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.location.LocationHelper;
import com.garbetra.location.LocationUtils;
import com.garbetra.util.ConfigurationManager;
import com.garbetra.util.EDirColorTheme;
import com.tasmanianfoodguide.R;

/**
 * A custom TextView that shows the distance from the user to the {@code Location} passed to {@link #init(double, double)}.
 * <p>
 * <strong>Note:</strong> Unless disabled, its text color comes from {@link com.garbetra.util.EDirColorTheme EDirColorTheme};
 */
public class DistanceTextView extends TextView {
    private ConfigurationManager   mConfMgr;
    private Location               mLocation;
    /**
     * Only LocationHelper.ACTION_LOCATION_CHANGED broadcasts reach the receiver.
     */
    private final IntentFilter     mIntentFilter = new IntentFilter(LocationHelper.ACTION_LOCATION_CHANGED);
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Recomputes from the stored target and the latest LocationUtils.LAST_LOCATION.
                updateDistanceLabel();
        }
    };

    public DistanceTextView(Context context) {
        this(context, null, 0);
    }

    public DistanceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DistanceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mConfMgr = ConfigurationManager.from(context);

        // The styled attributes are recycled in finally so they are released even if reading
        // fails.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DistanceTextView, defStyle, 0);
        boolean useThemeColor;
        try {
            // Defaults to true, so theme colouring applies unless the layout turns it off.
            useThemeColor = typedArray.getBoolean(R.styleable.DistanceTextView_dtv_useThemeColor, true);
        } finally {
            typedArray.recycle();
        }

        if (useThemeColor) {
            // Passes edit mode so the theme can be resolved in the layout preview.
            EDirColorTheme theme = EDirColorTheme.from(getContext(), isInEditMode());
            int color = theme.getColor(EDirColorTheme.Color.C1);
            setTextColor(color);
        }
    }

    public void init(double latitude, double longitude) {
        // A position of (0, 0) means no location, and the view is hidden.
        if (latitude==0 && longitude==0)
            setVisibility(View.GONE);
        else {
            // The provider name only labels the Location; the coordinates are set by hand.
            mLocation = new Location(LocationManager.PASSIVE_PROVIDER);
            mLocation.setLatitude(latitude);
            mLocation.setLongitude(longitude);

            // If no user location is known yet, the text stays as it is until a later broadcast
            // fills it in.
            updateDistanceLabel();
            setVisibility(View.VISIBLE);
        }
    }

    private void updateDistanceLabel() {
        if (mLocation != null && LocationUtils.LAST_LOCATION != null) {
            Configuration conf = mConfMgr.restore();
            // Kilometres are used when no configuration is restored.
            String unit = "km";
            if (conf != null) {
                unit = conf.getDistanceLabel();
            }

            Resources res = getResources();
            // Only the exact label "mile" selects miles; any other label falls back to kilometres.
            if ("mile".equals(unit)) {
                double distance = LocationUtils.getDistanceFromMeInMiles(mLocation);
                // The plural form is chosen from the truncated integer while the full value is the
                // format argument: 1.7 miles picks the quantity-1 form and shows 1.7.
                setText(res.getQuantityString(R.plurals.distance_mile, (int)distance, distance));
            } else {
                double distance = LocationUtils.getDistanceFromMeInKm(mLocation);
                setText(res.getQuantityString(R.plurals.distance_km, (int)distance, distance));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and paired with the unregister in onDetachedFromWindow.
        getContext().registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mReceiver);
    }
}
