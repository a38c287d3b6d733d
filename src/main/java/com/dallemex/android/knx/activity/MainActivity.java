/*
 * Start screen: it turns off the scenario dropdown, hides the room, device and floor plan menu
 * items, shows the change log dialog on first run and reports start and stop to the analytics
 * tracker. BaseActivity.onResume clears the registered activity and service here, so no KNXService
 * is started on this screen.
 */
package com.dallemex.android.knx.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.actionbarsherlock.view.Menu;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.utils.AnalyticsUtils;
import com.dallemex.android.knx.utils.ChangeLog;

public class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = MainActivity.class.getName();
    private ChangeLog cl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The tracker gets this context in onCreate, before onStart uses it for
        // trackActivityStart.
        AnalyticsUtils.getTracker().setContext(this);

        // get an instance of the ChangeLog class
        cl = new ChangeLog(this);

        // Above Gingerbread the thread policy is replaced by permitAll, so StrictMode raises no
        // penalty for disk or network access on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.activity_main);

        if (cl.firstRun()) {
            cl.getLogDialog().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.rooms);
        menu.removeItem(R.id.devices);
        menu.removeItem(R.id.floorplan);

        return result;
    }

    @Override
    protected void onStart() {
        AnalyticsUtils.getTracker().trackActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsUtils.getTracker().trackActivityStop(this);
        super.onStop();
    }

    @Override
    protected boolean isShowDropDownNav() {
        return false;
    }
}
