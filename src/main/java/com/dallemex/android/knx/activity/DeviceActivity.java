/*
 * Device screen: after the base setup it picks a phone or tablet layout from the device_ui_mode
 * preference, adds the matching device list fragment for the intent's ProjectId, and reports start
 * and stop to the analytics tracker. It keeps the scenario dropdown by returning true from
 * isShowDropDownNav.
 */
package com.dallemex.android.knx.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.fragment.DeviceExpandableListFragment;
import com.dallemex.android.knx.fragment.DeviceListFragment;
import com.dallemex.android.knx.utils.AnalyticsUtils;

public class DeviceActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = DeviceActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to PHONE; a value other than PHONE or TABLET sets no content view and adds no
        // fragment. A change to this preference restarts the screen through BaseActivity, which
        // picks the new layout.
        String uiMode = settings.getString("device_ui_mode", "PHONE");

        if (uiMode.equals("PHONE")) {
            setContentView(R.layout.activity_device_phone);
            // The tag check skips adding when the fragment manager has restored the fragment after
            // recreation, so it is not added twice.
            if (fm.findFragmentByTag("fragment_device_expandablelist") == null) {
                DeviceExpandableListFragment f = DeviceExpandableListFragment.newInstance(getIntent().getExtras().getLong("ProjectId"));
                fm.beginTransaction().replace(R.id.fragment_expandablelist, f, "fragment_device_expandablelist").commit();
            }
        } else if (uiMode.equals("TABLET")) {
            setContentView(R.layout.activity_device_tablet);
            if (fm.findFragmentByTag("fragment_device_list") == null) {
                DeviceListFragment f = DeviceListFragment.newInstance(getIntent().getExtras().getLong("ProjectId"));
                fm.beginTransaction().replace(R.id.fragment_device_list, f, "fragment_device_list").commit();
            }
        }
    }

    @Override
    protected boolean isShowDropDownNav() {
        return true;
    }

    @Override
    protected void onStart() {
        AnalyticsUtils.getTracker().trackActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Tracking runs before super.onStop, whose check may stop KNXService.
        AnalyticsUtils.getTracker().trackActivityStop(this);
        super.onStop();
    }
}
