// Replacement for the ActiveAndroid library, written for this project.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Base class of the stored model classes. Each row has an Id; the fields marked with @Column are
 * stored in the table named by the class's @Table.
 */
public abstract class Model {

    /**
     * Null until the model is saved for the first time.
     */
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /**
     * Inserts a new row on the first call and updates that row afterwards.
     */
    public void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        String table = TableInfo.tableName(getClass());
        if (mId == null) {
            // A failed insert throws SQLException here, while ActiveAndroid calls insert, which
            // gives -1, and stores that -1 as the id.
            mId = db.insertOrThrow(table, null, TableInfo.toValues(this));
        } else {
            db.update(table, TableInfo.toValues(this), "Id = ?", new String[] { mId.toString() });
        }
    }

    public void delete() {
        delete(getClass(), mId);
    }

    /**
     * Returns the row with this id, or null when there is none.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id = ?", id).executeSingle();
    }

    public static void delete(Class<? extends Model> type, long id) {
        ActiveAndroid.getDatabase().delete(TableInfo.tableName(type), "Id = ?",
                new String[] { String.valueOf(id) });
    }

    /**
     * Deletes the rows matching the given SQL where clause.
     */
    public static void delete(Class<? extends Model> type, String where) {
        ActiveAndroid.getDatabase().delete(TableInfo.tableName(type), where, null);
    }

    /**
     * Rows of the given class whose column foreignKey holds this model's id, as a new list that
     * the caller may change.
     */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }
}
