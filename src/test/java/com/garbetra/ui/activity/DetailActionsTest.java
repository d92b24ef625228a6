// J31: a listing's detail acts through its buttons: call, website, directions, gallery, map and share.
package com.garbetra.ui.activity;

import static com.garbetra.ApiServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.garbetra.ApiServerRule;
import com.garbetra.location.LocationUtils;
import com.garbetra.ui.Screens;
import com.garbetra.ui.activity.listing.ListingActivity;
import com.tasmanianfoodguide.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test opens listing 1's detail after setUp loads the configuration and gives the device a
 * last known fix. tearDown clears the static LocationUtils.LAST_LOCATION so a fix from here cannot
 * carry into later tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActionsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private ListingActivity mDetail;

    @Before
    public void setUp() {
        api.loadConfiguration();
        // a device fix for LocationHelper; directions are offered only with one
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix is a Location with default coordinates; only its presence matters, because the
        // directions link uses the listing's own coordinates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        Intent intent = new Intent().putExtra("extra:listing", 1L);
        mDetail = Robolectric.buildActivity(ListingActivity.class, intent).setup().get();
        // The detail fills in from a server response, so the test waits until the title view
        // exists before touching any button.
        idleUntil(() -> mDetail.findViewById(R.id.title) != null);
    }

    @After
    public void tearDown() {
        LocationUtils.LAST_LOCATION = null;
    }

    @Test
    public void buttonsDialBrowseGiveDirectionsAndShare() {
        // fired joins the action and data of the started intent, so a dial shows as DIAL with a
        // tel: URI of the listing's phone.
        assertEquals("android.intent.action.DIAL tel:(03) 6200 1001", fired(R.id.callBusiness));
        assertEquals("android.intent.action.VIEW http://salamanca-fish-co.example", fired(R.id.websiteButton));
        // The destination is the listing's latitude and longitude, written with six decimals.
        assertEquals("android.intent.action.VIEW http://maps.google.com/maps?daddr=-42.886700,147.331000",
                fired(R.id.locationPlace));

        MenuItem share = shadowOf(mDetail).getOptionsMenu().findItem(R.id.action_share);
        assertTrue(share.isVisible());
        // The share text is the listing title, a space, then a short name derived from the title.
        assertEquals("Salamanca Fish Co salamanca-fish-co", share.getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoOpensTheGalleryAndTheMapPreviewTheMapScreen() {
        mDetail.findViewById(R.id.image).performClick();
        Intent intent = shadowOf(mDetail).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals("Salamanca Fish Co", gallery.getTitle().toString());
        ViewPager pager = gallery.findViewById(R.id.pager);
        // The first pager page shows the image caption and its place among the three gallery
        // images.
        assertEquals("The counter / 1 of 3", Screens.text(pager.getChildAt(0)));

        // a tap off the marker reaches the map's click listener
        View map = mDetail.getSupportFragmentManager().findFragmentById(R.id.maps).getView();
        // A down and an up at the same instant and point (1,1) make a tap away from the marker,
        // which starts MapDetailActivity.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        intent = shadowOf(mDetail).getNextStartedActivity();
        MapDetailActivity mapDetail = Robolectric.buildActivity(MapDetailActivity.class, intent).setup().get();
        assertEquals("Salamanca Fish Co", mapDetail.getTitle().toString());
    }

    /** Clicks the view and gives the action and data of the intent it started. */
    private String fired(int id) {
        // getNextStartedActivity takes the oldest started intent off the queue, so each call sees
        // the intent from its own click.
        mDetail.findViewById(id).performClick();
        Intent intent = shadowOf(mDetail).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }
}
