// Replacement for the ActiveAndroid library, written for this project.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the one open database of the application. Tables are not made here: each model class
 * creates its own table the first time it is used (see TableInfo).
 */
public final class ActiveAndroid {
    /**
     * Name and version 1 are fixed here, whereas ActiveAndroid reads AA_DB_NAME and AA_DB_VERSION
     * from the manifest meta-data, with Application.db as the default name.
     */
    private static final String DATABASE_NAME = "knx.db";

    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * Opens (or creates) the database file in the application's databases folder. Called by
     * com.activeandroid.app.Application.onCreate(). A second start in the same process (as in
     * tests) closes the database opened before.
     */
    public static void initialize(Context context) {
        if (sDatabase != null) {
            sDatabase.close();
        }
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        sDatabase = helper.getWritableDatabase();
        // A new database file may lack tables that an earlier one had.
        TableInfo.reset();
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }
}
