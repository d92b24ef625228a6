/*
 * Saves one Configuration as JSON in the private "configuration" preferences under the key "data"
 * and reads it back. store overwrites the previous value and then broadcasts ACTION_CHANGED, and
 * restore returns null when nothing is stored or the JSON can't be parsed.
 */
package com.garbetra.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garbetra.lib.api.client.model.Configuration;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class ConfigurationManager {

  public static final String ACTION_CHANGED = "action_change:cfg";

  private static final String CONF_DATA = "data";

  private static final String CONF_PREFS = "configuration";

  private final Context mContext;
  private final SharedPreferences mPrefs;
  private final ObjectMapper mMapper;
  
  public ConfigurationManager(Context context) {
    mMapper = new ObjectMapper();
    // Parcelable's getStability() (Android 11+) is written too, so reading back skips what has no field.
    mMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    mContext = context;
    mPrefs = mContext.getSharedPreferences(CONF_PREFS, Context.MODE_PRIVATE);
  }

  public static ConfigurationManager from(Context context) {
    return new ConfigurationManager(context);
  }

  /**
   * Stores a configuration.
   * 
   * @param configuration
   */
  public void store(Configuration configuration) {
    try {
      String json = mMapper.writeValueAsString(configuration);
      // commit writes synchronously, so receivers of the broadcast that call restore see the new
      // value.
      mPrefs.edit().putString(CONF_DATA, json).commit();
      mContext.sendBroadcast(new Intent(ACTION_CHANGED));
    } catch (JsonProcessingException e) {
      // On a serialization failure nothing is written and no broadcast is sent.
      e.printStackTrace();
    }
  }

  /**
   * Returns a configuration saved.
   * 
   * @return
   */
  public Configuration restore() {
    Configuration conf = null;
    try {
      String json = mPrefs.getString(CONF_DATA, null);
      if (json != null) {
        conf = mMapper.readValue(json, Configuration.class);
      }
    } catch (IOException e) {
      // Malformed stored JSON lands here, and restore then returns null.
      e.printStackTrace();
    }
    return conf;
  }

}
