// Replacement for the ActiveAndroid library, written for this project.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query: new Select().from(Type.class).where(...).orderBy(...).execute().
 */
public final class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type);
    }
}
