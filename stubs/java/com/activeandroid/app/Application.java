// Replacement for the ActiveAndroid library, written for this project.
package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Opens the database when the application starts, so subclasses can use it right after
 * super.onCreate().
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Unlike ActiveAndroid's Application, no onTerminate here disposes of the database.
        ActiveAndroid.initialize(this);
    }
}
