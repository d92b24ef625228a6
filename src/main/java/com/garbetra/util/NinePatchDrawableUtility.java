/*
 * Builds a nine-patch drawable whose pixels of one exact colour are swapped for another. The
 * resource is decoded, copied into a mutable ARGB_8888 bitmap, recoloured pixel by pixel, and
 * wrapped together with the decoded bitmap's nine-patch chunk so the stretch regions still apply.
 * The static method needs no instance.
 */
package com.garbetra.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

public class NinePatchDrawableUtility {

    private Resources resources;

    public NinePatchDrawableUtility(final Resources resources) {
        this.resources = resources;
    }

    public StateListDrawable getTabStateListDrawable(int color) {
        // Initialize the StateListDrawable
        StateListDrawable states = new StateListDrawable();

        return states;
    }


    public static NinePatchDrawable replaceTabNinePatchColor(final Resources resources,
                                                             final int drawable,
                                                             int currentColor,
                                                             int newColor) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The inMutable field exists only from Honeycomb on, so older platforms skip it.
            opt.inMutable = true;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawable, opt);
        // Drawing happens on this writable ARGB_8888 copy whatever config the decode produced,
        // while the decoded bitmap still supplies the nine-patch chunk below.
        Bitmap recoloredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Replace every pixel that exactly matches currentColor
        for (int x = 0; x < bitmap.getWidth(); ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                int pixel = recoloredBitmap.getPixel(x, y);
                // The match is exact ARGB equality, alpha included: currentColor 0xFF336699
                // replaces only that value, not 0x80336699 or blended edge pixels.
                if (pixel == currentColor) {
                    recoloredBitmap.setPixel(x, y, newColor);
                }
            }
        }

        // The empty Rect passes zero padding.
        return new NinePatchDrawable(resources, recoloredBitmap, bitmap.getNinePatchChunk(),
                new Rect(), null);
    }
}
