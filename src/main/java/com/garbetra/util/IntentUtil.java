/*
 * Static helpers that turn the detail-screen actions into intents. All of them except buildShare
 * start the activity on the given context, and buildShare only returns its intent. System actions
 * go through tel:, mailto: and Google Maps http URIs, while in-app screens receive their data as
 * extras. sendEmail(Module) and getTitle both pick their result by testing for Listing, Event and
 * Classified.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.ContactMailModule;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.MapItem;
import com.garbetra.lib.api.client.model.Module;
import com.garbetra.lib.api.client.model.Photo;
import com.garbetra.ui.activity.ContactMailActivity;
import com.garbetra.ui.activity.GalleryActivity;
import com.garbetra.ui.activity.MapDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Intents for the actions offered on the detail screens: share, call, website, directions, map,
 * gallery and e-mail.
 */
public final class IntentUtil {

  /**
   * The constructor is private, so the class cannot be instantiated.
   */
  private IntentUtil() {
  }

  /**
   * The intent is returned rather than started, so the caller decides how to launch it.
   */
  public static Intent buildShare(String text) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  public static void openDial(Context context, String phone) {
    // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
  }

  public static void openUrl(Context context, String url) {
    // startActivity throws ActivityNotFoundException when no installed app handles the URI.
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  public static void getDirections(Context context, double latitude, double longitude) {
    // Locale.US keeps a decimal point in the coordinates under any locale. %f writes six decimals,
    // so -42.88 becomes -42.880000.
    Uri uri = Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f", latitude, longitude));
    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
  }

  /**
   * Opens a screen with the item on the map; listings and events are the items with a map preview.
   */
  public static void openMapDetail(Context context, MapItem item) {
    Intent intent = new Intent(context, MapDetailActivity.class);
    // The item must also implement Parcelable, or this cast throws ClassCastException.
    intent.putExtra(MapDetailActivity.EXTRA_ITEM, (Parcelable) item);
    // getTitle returns null for anything other than a listing, an event or a classified.
    intent.putExtra(MapDetailActivity.EXTRA_TITLE, getTitle(item));
    context.startActivity(intent);
  }

  public static void openGallery(Context context, String title, List<Photo> gallery) {
    Intent intent = new Intent(context, GalleryActivity.class);
    intent.putExtra(GalleryActivity.EXTRA_TITLE, title);
    intent.putParcelableArrayListExtra(GalleryActivity.EXTRA_PHOTOS,
        gallery != null ? new ArrayList<Photo>(gallery) : null);
    context.startActivity(intent);
  }

  /**
   * The device's mail app, with the address filled in.
   */
  public static void sendEmail(Context context, String email) {
    context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
  }

  /**
   * The contact form, which sends the message to the item's owner through the directory.
   */
  public static void sendEmail(Context context, Module module) {
    ContactMailModule type;
    // Any module that is neither a Listing nor an Event is sent as CLASSIFIED.
    if (module instanceof Listing) {
      type = ContactMailModule.LISTING;
    } else if (module instanceof Event) {
      type = ContactMailModule.EVENT;
    } else {
      type = ContactMailModule.CLASSIFIED;
    }
    Intent intent = new Intent(context, ContactMailActivity.class);
    // The module type travels as the enum's string form, with the item's id next to it.
    intent.putExtra(ContactMailActivity.EXTRA_MODULE, type.toString());
    intent.putExtra(ContactMailActivity.EXTRA_ID, module.getId());
    intent.putExtra(ContactMailActivity.EXTRA_TITLE, getTitle(module));
    context.startActivity(intent);
  }

  /**
   * Takes Object so it can serve both the MapItem and the Module callers.
   */
  private static String getTitle(Object item) {
    if (item instanceof Listing) {
      return ((Listing) item).getTitle();
    } else if (item instanceof Event) {
      return ((Event) item).getTitle();
    } else if (item instanceof Classified) {
      return ((Classified) item).getTitle();
    }
    return null;
  }
}
