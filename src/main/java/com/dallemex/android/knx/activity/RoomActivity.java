/*
 * Shows the rooms of one project, picking its layout and fragment from the room_ui_mode
 * preference. onCreate reads the project id from the launching intent, inflates the phone or
 * tablet layout and adds the matching list fragment under a fixed tag, unless the fragment manager
 * already holds one. onStart and onStop report the activity's visibility to the analytics tracker.
 */
package com.dallemex.android.knx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.fragment.RoomExpandableListFragment;
import com.dallemex.android.knx.fragment.RoomListFragment;
import com.dallemex.android.knx.utils.AnalyticsUtils;

public class RoomActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = RoomActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the intent carries no ProjectId extra, and the value is passed unchanged
        // to the fragment factories.
        long projectid = getIntent().getLongExtra("ProjectId", -1);
        Log.d(TAG, "Fragment for projectid: " + projectid + "; intent: " + 
                   getIntent().hashCode());
        
        FragmentManager fm = getSupportFragmentManager();
        
        // Defaults to PHONE when unset. Any value other than PHONE or TABLET sets no content view
        // and adds no fragment.
        String uiMode = PreferenceManager.getDefaultSharedPreferences(this).
                getString("room_ui_mode", "PHONE");
        
        if (uiMode.equals("PHONE")) {
            setContentView(R.layout.activity_room_phone);
            // After a configuration change the fragment manager restores the tagged fragment by
            // itself, so this lookup stops a second copy from being added on top of it.
            if (fm.findFragmentByTag("fragment_room_expandablelist") == null) {
                RoomExpandableListFragment f = RoomExpandableListFragment.newInstance(projectid);
                fm.beginTransaction().replace(R.id.fragment_expandablelist, f, "fragment_room_expandablelist").commit();
            }
        } else if (uiMode.equals("TABLET")) {
            setContentView(R.layout.activity_room_tablet);
            if (fm.findFragmentByTag("fragment_room_list") == null) {
                RoomListFragment f = RoomListFragment.newInstance(projectid);
                fm.beginTransaction().replace(R.id.fragment_room_list, f, "fragment_room_list").commit();
            } else {
                Log.d(TAG, "Fragment is already here");
            }
        }
       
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
        return true;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
