// Replacement for the ActiveAndroid library, written for this project.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps model classes to their tables. A table is the @Table name with an "Id INTEGER PRIMARY KEY
 * AUTOINCREMENT" column and one column per @Column field of the class and its superclasses below
 * Model. String fields are TEXT; Boolean, int, long and model fields are INTEGER (booleans as 1/0,
 * a model as the other row's Id).
 */
public final class TableInfo {

    private static final Map<Class<?>, List<Field>> sFields = new HashMap<Class<?>, List<Field>>();

    /**
     * Classes whose table has been checked since the database was opened.
     */
    private static final Set<Class<?>> sReady = new HashSet<Class<?>>();

    private TableInfo() {
    }

    static synchronized void reset() {
        sReady.clear();
    }

    /**
     * Returns the table name of a model class. On the first call it creates the table, or adds
     * the columns an existing table lacks.
     */
    public static synchronized String tableName(Class<? extends Model> type) {
        String name = type.getAnnotation(Table.class).name();
        if (!sReady.contains(type)) {
            createTable(type, name);
            sReady.add(type);
        }
        return name;
    }

    /**
     * Runs a query on the table of the given class and builds one model per row.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, String[] args) {
        List<T> models = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                models.add(fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * A query argument as bound to SQLite: booleans as "1"/"0", models as their id. A null value
     * becomes "null", which matches no INTEGER column.
     */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Model) {
            return String.valueOf(((Model) value).getId());
        }
        return String.valueOf(value);
    }

    static ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                String column = field.getAnnotation(Column.class).name();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else {
                    // Any value other than String, Boolean, Integer or Long is cast to Model, so a
                    // Double, Date or enum field throws ClassCastException here. ActiveAndroid
                    // also stores floating-point numbers, byte arrays and enums, and converts
                    // other types through type serializers.
                    values.put(column, ((Model) value).getId());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Model> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            // Every row read here builds a new object, so two loads of the same id give two
            // separate instances. ActiveAndroid instead reuses the instance it has cached for that
            // class and id.
            T model = type.getDeclaredConstructor().newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            for (Field field : fields(type)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                Class<?> fieldType = field.getType();
                if (cursor.isNull(index)) {
                    // Primitive fields keep their default value.
                    if (!fieldType.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (fieldType == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (fieldType == Boolean.class || fieldType == boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (fieldType == Integer.class || fieldType == int.class) {
                    field.set(model, cursor.getInt(index));
                } else if (fieldType == Long.class || fieldType == long.class) {
                    field.set(model, cursor.getLong(index));
                } else {
                    long id = cursor.getLong(index);
                    field.set(model, id == 0 ? null : Model.load((Class<? extends Model>) fieldType, id));
                }
            }
            return model;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized List<Field> fields(Class<?> type) {
        List<Field> fields = sFields.get(type);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            sFields.put(type, fields);
        }
        return fields;
    }

    private static void createTable(Class<?> type, String name) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(type)) {
            sql.append(", ").append(columnDefinition(field));
        }
        db.execSQL(sql.append(")").toString());

        // The table may be older than the class (e.g. made by DBHelper): add missing columns.
        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        // ActiveAndroid itself adds no columns to an existing table: it creates the tables when
        // the database file is made and leaves later columns to numbered migration scripts.
        for (Field field : fields(type)) {
            String column = field.getAnnotation(Column.class).name();
            if (!existing.contains(column.toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + columnDefinition(field));
            }
        }
    }

    private static String columnDefinition(Field field) {
        return field.getAnnotation(Column.class).name() + " "
                + (field.getType() == String.class ? "TEXT" : "INTEGER");
    }
}
