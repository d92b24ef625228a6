package com.garbetra.util;

import android.content.Context;

import com.garbetra.lib.api.client.Api;
import com.garbetra.lib.api.client.model.Configuration;

public class ApiUtil {

  /**
   * Returns if the API is V1.0.
   * 
   * @param context
   * @return
   */
  public static final boolean isApiV1_0(Context context) {
    // Reads the stored configuration on every call, so the result follows the last stored
    // configuration.
    return Api.VERSIONS.VERSION_1_0.number() == getApiVersion(context);
  }

  /**
   * Returns if the API is V1.1.
   * 
   * @param context
   * @return
   */
  public static final boolean hasApiV1_1(Context context) {
    return Api.VERSIONS.VERSION_1_1.number() == getApiVersion(context);
  }

  /**
   * Returns the API version.
   * 
   * @param context
   * @return
   */
  public static final int getApiVersion(Context context) {
    ConfigurationManager cm = ConfigurationManager.from(context);
    // restore returns null when nothing has been stored or parsing failed; that reads as
    // version 1.0, as any version other than "1.1" does.
    Configuration c = cm.restore();
    return c == null ? Api.VERSIONS.VERSION_1_0.number() : new Api().getApiVersion(c.getApiVersion());
  }

}
