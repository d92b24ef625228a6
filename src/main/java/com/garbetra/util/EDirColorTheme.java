/*
 * Holds the app's two theme colours in a single process-wide instance and builds state-dependent
 * backgrounds tinted with the first colour. The colours start from resource values and are
 * replaced by hex strings from the stored configuration, read once when the instance is created.
 * getTabItemBg recolours tab nine-patch images by swapping their red for colour 1. getNavItemBg
 * draws a colour-1 strip at the left edge of checked, activated or selected navigation items.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;

import com.garbetra.lib.api.client.model.Configuration;
import com.tasmanianfoodguide.R;

public class EDirColorTheme {

  /**
   * Created on the first from call; later calls return it unchanged and ignore their arguments, so
   * the colours stay as they were read at that moment.
   */
  private static EDirColorTheme instance = null;

  public static enum Color {
    C1, C2
  };

  // Red in R.drawable.tab.ninepath
  private static final int RED = 0xFFFF0000;

  private final Resources mResources;
  private final int COLOR1;
  private final int COLOR2;
  private final Context mContext;
  
  public static EDirColorTheme from(Context applicationContext) {
    if (instance == null) {
      instance = new EDirColorTheme(applicationContext, false);
    }
    return instance;
  }

  /**
   * With isInEditMode true the stored configuration is not read and only the resource colours are
   * used.
   */
  public static EDirColorTheme from(Context applicationContext, boolean isInEditMode) {
    if (instance == null) {
      instance = new EDirColorTheme(applicationContext, isInEditMode);
    }
    return instance;
  }

  private EDirColorTheme(Context applicationContext, boolean isInEditMode) {
    mContext = applicationContext;
    mResources = mContext.getResources();
    
    int color1 = mResources.getColor(R.color.edirectory_color_1);
    int color2 = mResources.getColor(R.color.edirectory_color_2);
    
    if (!isInEditMode) {
      ConfigurationManager manager = ConfigurationManager.from(mContext);
      Configuration conf = manager.restore();
      if (conf != null) {
        String[] colors = conf.getColors();
        // Both entries must be present; each non-empty one overrides its colour after a "#" is
        // prefixed, so "ff8800" is parsed as "#ff8800". Color.parseColor throws
        // IllegalArgumentException on a string it can't parse.
        if (colors != null && colors.length > 1) {
          if (!TextUtils.isEmpty(colors[0])) {
            color1 = android.graphics.Color.parseColor("#" + colors[0]);
          }
          if (!TextUtils.isEmpty(colors[1])) {
            color2 = android.graphics.Color.parseColor("#" + colors[1]);
          }
        }
      }
    }
    
    COLOR1 = color1;
    COLOR2 = color2;
  }

  public int getColor(Color c) {
    // Any value other than C2, null included, gives colour 1.
    return (Color.C2.equals(c)) ? COLOR2 : COLOR1;
  }

  /**
   * Returns a StateListDrawable with all the states corresponds to the Tab predefinition.
   * 
   * @return
   */
  public Drawable getTabItemBg() {
    int c1 = getColor(EDirColorTheme.Color.C1);
    
    final ColorDrawable transparent = new ColorDrawable(android.graphics.Color.TRANSPARENT);
    Drawable tabSelected = getTintedDrawable(R.drawable.tab_selected_cc, c1);
    Drawable tabUnselectedFocused = getTintedDrawable(R.drawable.tab_unselected_focused_cc, c1);
    Drawable tabSelectedFocused = getTintedDrawable(R.drawable.tab_selected_focused_cc, c1);
    Drawable tabUnselectedPressed = getTintedDrawable(R.drawable.tab_unselected_pressed_cc, c1);
    Drawable tabSelectedPressed = getTintedDrawable(R.drawable.tab_selected_pressed_cc, c1);

    // A StateListDrawable picks the first entry whose states are all present in the view's state,
    // so the two-state entries come before the single-state ones: a selected, pressed tab gets
    // tabSelectedPressed rather than tabSelected.
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed }, tabSelectedPressed);
    drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_selected }, tabSelectedFocused);
    drawable.addState(new int[] { android.R.attr.state_selected }, tabSelected);
    drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_selected, android.R.attr.state_pressed }, tabSelectedPressed);
    drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_pressed }, tabUnselectedPressed);
    drawable.addState(new int[] { android.R.attr.state_pressed }, tabUnselectedPressed);
    drawable.addState(new int[] { android.R.attr.state_focused }, tabUnselectedFocused);
    // Catch-all entry: a tab in none of the listed states is transparent.
    drawable.addState(StateSet.WILD_CARD, transparent);
    return drawable;
  }

  private Drawable getTintedDrawable(int resDrawable, int newColor) {
    // RED is the colour replaced in the nine-patch resource.
    return NinePatchDrawableUtility.replaceTabNinePatchColor(mResources, resDrawable, RED, newColor);
  }
  
  public Drawable getNavItemBg() {
    int colorTag = getColor(EDirColorTheme.Color.C1);
    int colorBg = android.graphics.Color.parseColor("#1d252a");
    int tagWidth = mContext.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width);

    // Layer 0 fills the bounds with the tag colour and layer 1 covers it from tagWidth pixels in,
    // so with tagWidth 6 only the leftmost 6 pixels show the tag colour.
    LayerDrawable checked = new LayerDrawable(new Drawable[] { new ColorDrawable(colorTag), new ColorDrawable(colorBg) });
    checked.setLayerInset(1, tagWidth, 0, 0, 0);

    StateListDrawable stateDrawable = new StateListDrawable();
    stateDrawable.addState(new int[] { android.R.attr.state_checked }, checked);

    // state_activated exists only from API 11, so it is added only on those versions.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      stateDrawable.addState(new int[] { android.R.attr.state_activated }, checked);
    }
    stateDrawable.addState(new int[] { android.R.attr.state_selected }, checked);
    
    stateDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(android.graphics.Color.TRANSPARENT));
    return stateDrawable;
  }

}
