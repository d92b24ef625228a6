/*
 * Draws and swaps the marker icons of a Google map and forwards taps on info windows. The
 * constructor builds every icon up front as a pair of bitmaps, normal then selected, with one pair
 * per whole star rating or one per item class, and all later lookups read from that cache. Map
 * clicks and marker clicks both go to handleMarkerIcon, which repaints every marker in the shared
 * marker-to-item map so that only the chosen marker shows its selected icon. A tap on an info
 * window passes that marker's item to the module listener.
 */
package com.garbetra.ui.fragment.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Pair;
import android.util.TypedValue;

import com.garbetra.OnModuleSelectionListener;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.Maps;
import com.tasmanianfoodguide.R;

import java.util.Locale;
import java.util.Map;

public class MarkerIconHandler implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private final Context mContext;
    private final Resources mRes;
    private final OnModuleSelectionListener mListener;
    private final int mColor1;
    /**
     * Owned by the creator and only read here, so markers added to it later are included in the
     * next repaint.
     */
    private final Map<Marker, MapItem> mMarkerMap;
    private final boolean mShowAsRating;

    /**
     * Only one of these two caches is built, chosen by mShowAsRating, and the other stays null;
     * every lookup checks the same flag before reading.
     */
    private Map<Class<? extends MapItem>, Pair<Bitmap, Bitmap>> mPinMap;
    private Map<Float, Pair<Bitmap, Bitmap>> mPinRatingMap;

    MarkerIconHandler(Context context, OnModuleSelectionListener listener,
                      Map<Marker, MapItem> markerMap, boolean showAsRating, int color) {
        mContext = context;
        mRes = mContext.getResources();
        mListener = listener;
        mColor1 = color;
        mMarkerMap = markerMap;
        mShowAsRating = showAsRating;

        if (mShowAsRating) {
            mPinRatingMap = Maps.newHashMap();
            // Builds one icon pair per whole rating, 0.0 to 5.0. A rating is looked up rounded to
            // the nearest of these six float keys; 3.5, for example, gets the 4.0 pair.
            for (float i = 0f; i < 6f; i++) {
                // Java picks the overload by argument type: the float counter calls the rating
                // builders, which print the number, while the int drawable ids below call the
                // builders that draw that image.
                mPinRatingMap.put(i, new Pair<>(
                        makeNormalBmpIcon(i),
                        makeSelectedBmpIcon(i)
                ));
            }
        } else {
            // Lookups use the item's exact runtime class, so a subclass of one of these four
            // classes would not match a key.
            mPinMap = Maps.newHashMap();
            mPinMap.put(Listing.class, new Pair<>(
                    makeNormalBmpIcon(R.drawable.ic_business),
                    makeSelectedBmpIcon(R.drawable.ic_business)
            ));
            mPinMap.put(Deal.class, new Pair<>(
                    makeNormalBmpIcon(R.drawable.ic_deals),
                    makeSelectedBmpIcon(R.drawable.ic_deals)
            ));
            mPinMap.put(Event.class, new Pair<>(
                    makeNormalBmpIcon(R.drawable.ic_events),
                    makeSelectedBmpIcon(R.drawable.ic_events)
            ));
            mPinMap.put(Classified.class, new Pair<>(
                    makeNormalBmpIcon(R.drawable.ic_classifieds),
                    makeSelectedBmpIcon(R.drawable.ic_classifieds)
            ));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A null marker tells handleMarkerIcon to judge selection by whether each marker's info
        // window is shown, not by identity.
        handleMarkerIcon(null);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        handleMarkerIcon(marker);
        // Returning false keeps the map's default handling, so the map still centers on the marker
        // and opens its info window after the icons are swapped.
        return false;
    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        if (mListener != null) {
            final MapItem item = mMarkerMap.get(marker);
            // The item is cast to Module, so every item placed in the marker map must also be a
            // Module for this tap to work.
            mListener.onModuleSelected(
                    0,
                    (Module) item
            );
        }
    }

    private void handleMarkerIcon(Marker marker) {
        for (Marker m : mMarkerMap.keySet()) {
            // After a marker click, every marker except the clicked one gets its normal icon, so
            // at most one shows as selected.
            final boolean selected = marker != null ? m.equals(marker) : m.isInfoWindowShown();
            final MapItem item = mMarkerMap.get(m);
            Pair<Bitmap, Bitmap> icons;
            // Math.round returns an int, which is cast back to float to match the Float keys; a
            // rating of 4.49 rounds to 4 and uses key 4.0f.
            if (mShowAsRating) {
                // Rating mode assumes every item is a Listing.
                icons = mPinRatingMap.get((float) Math.round(((Listing) item).getRating()));
            } else {
                icons = mPinMap.get(item.getClass());
            }
            // In each pair, first holds the normal icon and second the selected one.
            m.setIcon(BitmapDescriptorFactory.fromBitmap(
                    selected ? icons.second : icons.first
            ));
        }
    }

    private Bitmap makeNormalBmpIcon(int foregroundImgId) {
        final Bitmap b = BitmapFactory.decodeResource(mRes, R.drawable.ic_pin_normal);
        final Bitmap f = BitmapFactory.decodeResource(mRes, foregroundImgId);
        // The result takes the size of the pin image, and the foreground is drawn unscaled at its
        // top-left corner.
        final Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        // SRC_IN keeps the pin's alpha shape and fills it with mColor1, so the normal pin takes
        // the given color, while the foreground is drawn with no paint and keeps its own colors.
        p.setColorFilter(new PorterDuffColorFilter(mColor1, PorterDuff.Mode.SRC_IN));
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(b, 0, 0, p);
        c.drawBitmap(f, 0, 0, null);
        return bitmap;
    }

    private Bitmap makeSelectedBmpIcon(int foregroundImgId) {
        final Bitmap b = BitmapFactory.decodeResource(mRes, R.drawable.ic_pin_selected);
        final Bitmap f = BitmapFactory.decodeResource(mRes, foregroundImgId);
        final Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Unlike the normal icon, the selected pin keeps its own colors and is not tinted.
        c.drawBitmap(b, 0, 0, null);
        c.drawBitmap(f, 0, 0, null);
        return bitmap;
    }

    private Bitmap makeNormalBmpIcon(float rating) {
        final Bitmap b = BitmapFactory.decodeResource(mRes, R.drawable.ic_pin_normal);
        final Bitmap f = BitmapFactory.decodeResource(mRes, R.drawable.ic_star);
        final Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(new PorterDuffColorFilter(mColor1, PorterDuff.Mode.SRC_IN));
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(b, 0, 0, p);
        c.drawBitmap(f, 0, 0, null);
        // The rating text is drawn last so that it sits on top of the star.
        drawRating(rating, c);
        return bitmap;
    }

    private Bitmap makeSelectedBmpIcon(float rating) {
        final Bitmap b = BitmapFactory.decodeResource(mRes, R.drawable.ic_pin_selected);
        final Bitmap f = BitmapFactory.decodeResource(mRes, R.drawable.ic_star);
        final Bitmap bitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(b, 0, 0, null);
        c.drawBitmap(f, 0, 0, null);
        drawRating(rating, c);
        return bitmap;
    }

    private void drawRating(float rating, Canvas c) {
        Paint t = new Paint();
        t.setTextSize(mRes.getDimensionPixelSize(R.dimen.ratingTextSize));
        t.setColor(Color.WHITE);
        t.setAntiAlias(true);
        // Locale.US fixes the decimal point, so 4 is always written "4.0", never "4,0".
        String text = String.format(Locale.US, "%.1f", rating);
        float width = t.measureText(text);
        // Centers the text horizontally: on a 60 px canvas with text 20 px wide, x = 30 - 10 = 20.
        // The canvas half uses integer division, so an odd width drops half a pixel.
        float x = (c.getWidth() / 2) - (width / 2f);
        // y is the text baseline, placed 7 dp below the vertical middle and converted to pixels
        // for the screen density.
        float y = (c.getHeight() / 2) + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7f, mRes.getDisplayMetrics()
        );
        c.drawText(text, x, y, t);
    }

    /**
     * Returns the normal icon that handleMarkerIcon would give an unselected marker for this item,
     * using the same rating rounding or class lookup.
     */
    public Bitmap getBitmapByMapItem(MapItem item) {
        return mShowAsRating ?
                mPinRatingMap.get((float) Math.round(((Listing) item).getRating())).first :
                mPinMap.get(item.getClass()).first;
    }
}
