package com.garbetra.util;

import com.garbetra.lib.api.client.model.MapItem;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;

public class ListUtil {

  /**
   * Converts a modules list to specific modules list of a generic type.
   * 
   * @param modules
   * @return
   */
  @SuppressWarnings("unchecked")
  public static <T extends com.garbetra.lib.api.client.model.Module> ArrayList<T> convertFromModule(Collection<com.garbetra.lib.api.client.model.Module> modules) {
    // The casts are unchecked: a wrong element type fails only when a caller reads it as T, with
    // ClassCastException.
    ArrayList<T> items = Lists.newArrayList();
    for (com.garbetra.lib.api.client.model.Module m : modules) {
      items.add((T) m);
    }
    return items;
  }

  /**
   * Converts a map items list to specific modules list of a generic type.
   * 
   * @param mapItems
   * @return
   */
  @SuppressWarnings("unchecked")
  public static <T extends com.garbetra.lib.api.client.model.Module> ArrayList<T> convertFromMapItem(Collection<MapItem> mapItems) {
    ArrayList<T> items = Lists.newArrayList();
    for (MapItem m : mapItems) {
      // Each MapItem must really be a Module; the cast to Module throws otherwise.
      items.add((T) (com.garbetra.lib.api.client.model.Module) m);
    }
    return items;
  }

}
