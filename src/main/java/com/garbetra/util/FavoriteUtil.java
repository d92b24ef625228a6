package com.garbetra.util;

import android.content.Context;
import android.content.Intent;

import com.garbetra.Database;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Stores favourite modules in the local ORMLite database, one table per module class, and
 * broadcasts changes per class.
 */
public class FavoriteUtil {

  private final ConnectionSource mConnectionSource;
  private final Context mContext;

  public FavoriteUtil(Context context) {
    mContext = context;
    // Each FavoriteUtil opens its own Database helper.
    Database db = new Database(context);
    mConnectionSource = db.getConnectionSource();
  }

  /**
   * Returns all the favorites of a specified module.
   * 
   * @param moduleCls
   * @return
   */
  public <T extends com.garbetra.lib.api.client.model.Module> List<T> getAll(Class<T> moduleCls) {
    List<T> list = null;
    try {
      // Create the dao and return the values as a list
      Dao<T, Long> dao = DaoManager.createDao(mConnectionSource, moduleCls);
      list = dao.queryForAll();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // Returns null, not an empty list, when the query fails.
    return list;
  }

  /**
   * Evaluates if a module is favorite or not.
   * 
   * @param module
   * @return
   */
  public <T extends com.garbetra.lib.api.client.model.Module> boolean isFavorite(T module) {
    boolean bRet = false;
    try {
      @SuppressWarnings("unchecked")
      Class<T> moduleCls = (Class<T>) module.getClass();
      Dao<T, Long> itemDao = DaoManager.createDao(mConnectionSource, moduleCls);
      // A module counts as favourite only when a row with its id exists in its class's table.
      T itemfav = itemDao.queryForId(module.getId());
      if (itemfav != null) {
        bRet = true;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // A database error is reported as not favourite.
    return bRet;
  }

  /**
   * Saves a module as favorite.
   * 
   * @param module
   */
  public <T extends com.garbetra.lib.api.client.model.Module> void saveFavorite(T module) {
    try {
      @SuppressWarnings("unchecked")
      Class<T> moduleCls = (Class<T>) module.getClass();
      Dao<T, Long> itemDao = DaoManager.createDao(mConnectionSource, moduleCls);
      // createOrUpdate makes saving the same module twice update its row instead of failing.
      itemDao.createOrUpdate(module);
      // Broadcast that a favorite has been added
      sendBroadcast(moduleCls);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes a module as favorite.
   * 
   * @param module
   */
  public <T extends com.garbetra.lib.api.client.model.Module> void removeFavorite(T module) {
    try {
      @SuppressWarnings("unchecked")
      Class<T> moduleCls = (Class<T>) module.getClass();
      Dao<T, Long> itemDao = DaoManager.createDao(mConnectionSource, moduleCls);
      // Deletes by the module's id; the broadcast is sent even when no row matched.
      itemDao.delete(module);
      // Broadcast that a favorite has been removed
      sendBroadcast(moduleCls);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends a broadcast when a new favorite has been created or a favorite has been removed.
   * 
   * @param moduleCls
   */
  private void sendBroadcast(Class<? extends com.garbetra.lib.api.client.model.Module> moduleCls) {
    String name = createAction(moduleCls);
    Intent intent = new Intent(name);
    mContext.sendBroadcast(intent);
  }

  /**
   * Creates an action name that an object could use to listen the changes done on the favorites of a module.
   * 
   * @param moduleCls
   * @return
   */
  public static String createAction(Class<? extends com.garbetra.lib.api.client.model.Module> moduleCls) {
    // Listeners must use this same method to build the action, e.g. a class com.x.Deal gives
    // "com.x.Deal:favorite". A null class yields an empty action.
    return (moduleCls == null) ? "" : moduleCls.getName() + ":favorite";
  }

}
