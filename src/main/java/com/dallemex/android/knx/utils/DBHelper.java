/*
 * Applies one schema upgrade to an already open SQLite database. In a single transaction it adds a
 * dirty column to GroupAddresses. It also creates FloorPlan and FloorPlanItem tables, which link
 * projects, floor plans and group addresses with x/y positions. Any SQL error is only logged and
 * the whole transaction rolls back, so the caller gets no sign of failure.
 */
package com.dallemex.android.knx.utils;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DBHelper {
	private static final String TAG = DBHelper.class.getName();

	private final SQLiteDatabase database;

	public DBHelper(SQLiteDatabase db) {
		this.database = db;
	}

	public void upgradeToVersion2x0x7() {
		try {
			database.beginTransaction();
			// This ALTER has no existence check, so if the column is already there it throws and
			// the table creations below are rolled back too.
			database.execSQL("ALTER TABLE GroupAddresses ADD dirty INTEGER(1)");
			database.execSQL("CREATE TABLE if not exists FloorPlan (Id integer primary key autoincrement, "
					+ "Project INTEGER REFERENCES Projects(Id) ON DELETE NO ACTION ON UPDATE NO ACTION,"
					+ "Name text not null,"
					+ "Path text not null)");
			database.execSQL("CREATE TABLE if not exists FloorPlanItem (Id integer primary key autoincrement, "
					+ "FloorPlan INTEGER REFERENCES FloorPlan(Id) ON DELETE NO ACTION ON UPDATE NO ACTION,"
					+ "GroupAddress INTEGER REFERENCES GroupAddresses(Id) ON DELETE NO ACTION ON UPDATE NO ACTION,"
					+ "posX INTEGER not null, posY INTEGER not null)");
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "SQL Error", e);
		} finally {
			database.endTransaction();
		}
	}
}
