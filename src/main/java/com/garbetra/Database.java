package com.garbetra;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garbetra.lib.api.client.model.Article;
import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.lib.api.client.model.Event;
import com.garbetra.lib.api.client.model.Listing;
import com.garbetra.lib.api.client.model.Notification;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class which provides access to generic
 * dao objects for any specified data entity class.
 */
public class Database extends OrmLiteSqliteOpenHelper {

    /**
     * Database name.
     */
    private static final String DB_NAME = "favorites.db";

    /**
     * Database version for version 10.1.
     */
    private static final int DB_VERSION_10_1 = 1;

    /**
     * Database version for version 10.2.
     */
    private static final int DB_VERSION_10_2 = 2;

    /**
     * The current database version.
     */
    private static final int DB_VERSION = DB_VERSION_10_2;

    /**
     * Default constructor.
     * @param context The context to operate.
     */
    public Database(Context context) {
        // Raising DB_VERSION makes existing installs run onUpgrade with their old version.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {

            // If one table fails, the SQLException is printed and swallowed, and the tables after
            // it are not created.
            TableUtils.createTableIfNotExists(connectionSource, Article.class);
            TableUtils.createTableIfNotExists(connectionSource, Classified.class);
            TableUtils.createTableIfNotExists(connectionSource, Deal.class);
            TableUtils.createTableIfNotExists(connectionSource, Event.class);
            TableUtils.createTableIfNotExists(connectionSource, Listing.class);
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);

        } catch (SQLException e) { e.printStackTrace(); }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Runs the 10.2 column additions when the target version is 2 or later.
        if (newVersion >= DB_VERSION_10_2) {
            this.updateVersion_10_2(db);
        }

    }

    /**
     * Upgrades the database to version 10.2. Add new columns for some database objects.
     * @param db The current database.
     */
    private void updateVersion_10_2(SQLiteDatabase db) {

        // entries for Articles
        db.execSQL("ALTER TABLE articles ADD COLUMN totalReviews INTEGER;");
        // SQLite fills the new column with NULL for rows that already exist.
        db.execSQL("ALTER TABLE articles ADD COLUMN summary TEXT;");

        // entries for Events
        db.execSQL("ALTER TABLE events ADD COLUMN locationInformation TEXT;");

    }

}
