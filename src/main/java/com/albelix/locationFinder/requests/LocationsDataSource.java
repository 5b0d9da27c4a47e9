/*
 * Keeps favourite locations in a one-table SQLite store keyed by location id, each row holding the
 * location's JSON as toJSON writes it, read back through the JSON constructor. Each public method
 * that touches the database closes it after its one query or write, so no connection is held
 * between calls.
 */
package com.albelix.locationFinder.requests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.albelix.locationFinder.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The favourite locations, stored on the device in SQLite: one row per location id with the
 * location's fields as JSON, in the order they were saved.
 */
public class LocationsDataSource extends SQLiteOpenHelper {

    private static final String DATABASE = "locations.db";
    private static final String TABLE = "favourites";

    public LocationsDataSource(Context context) {
        // Uses the application context, so the helper does not hold the calling screen; with
        // version 1, onCreate runs only when the database file is first created.
        super(context.getApplicationContext(), DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavourite(Location location) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "id = ?",
                new String[]{location.getId()}, null, null, null)) {
            // True exactly when a row with this id exists.
            return cursor.moveToFirst();
        } finally {
            close();
        }
    }

    public void addToFavourites(Location location) {
        ContentValues values = new ContentValues();
        values.put("id", location.getId());
        try {
            values.put("data", location.toJSON().toString());
        } catch (JSONException e) {
            Log.e("LocationsDataSource", "location " + location.getId(), e);
            return;
        }
        // Saving an id again replaces its row, so there is never more than one favourite per
        // location.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void delete(Location location) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{location.getId()});
        close();
    }

    /** The stored favourites, oldest first. */
    public ArrayList<Location> getFavourites() {
        ArrayList<Location> favourites = new ArrayList<>();
        // Ordering by rowid gives the order in which rows were inserted.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                try {
                    favourites.add(new Location(new JSONObject(cursor.getString(0))));
                } catch (JSONException e) {
                    // A row whose JSON no longer parses is logged and left out; the others still
                    // load.
                    Log.e("LocationsDataSource", "stored favourite", e);
                }
            }
        } finally {
            close();
        }
        return favourites;
    }
}
