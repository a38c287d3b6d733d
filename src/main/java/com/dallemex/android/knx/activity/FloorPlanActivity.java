/*
 * Full-screen floor plan screen that hosts a FloorPlanFragment for the intent's ProjectId and
 * keeps the scenario dropdown. It implements the adapter update methods itself and hands each bus
 * value straight to the fragment, overriding BaseActivity's versions that go through the list
 * adapter.
 */
package com.dallemex.android.knx.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.IMyBaseAdapter;
import com.dallemex.android.knx.fragment.FloorPlanFragment;

public class FloorPlanActivity extends BaseActivity implements IMyBaseAdapter {
    private static final String TAG = FloorPlanActivity.class.getName();
    /**
     * Held so the update methods have a target; when the fragment was restored after recreation,
     * it is taken from the fragment manager instead of created.
     */
    private FloorPlanFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and the fullscreen flag are set before super.onCreate and
        // setContentView, since a window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();

        setContentView(R.layout.activity_floorplan);
        if (fm.findFragmentByTag("fragment_floorplan") == null) {
            fragment = FloorPlanFragment.newInstance(getIntent().getExtras().getLong("ProjectId"));
            fm.beginTransaction().replace(R.id.fragment_floorplan, fragment, "fragment_floorplan").commit();
        } else {
            fragment = (FloorPlanFragment)fm.findFragmentByTag("fragment_floorplan");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean r = super.onCreateOptionsMenu(menu);
        // Replaces the show-as-action flags of the rooms and devices items from base_menu with the
        // collapse-action-view flag alone.
        MenuItem item = menu.findItem(R.id.rooms);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        item = menu.findItem(R.id.devices);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return r;
    }

    @Override
    protected boolean isShowDropDownNav() {
        return true;
    }

    @Override
    public void updateSwitchState(final String address, final boolean state) {
        fragment.updateSwitchState(address, state);
    }

    @Override
    public void updateDimmerState(final String address, final int percent) {
        fragment.updateDimmerState(address, percent);
    }

    @Override
    public void updateFloatState(final String address, final float value) {
        fragment.updateFloatState(address, value);
    }

    @Override
    public void updateHVACState(final String address, final int mode) {
        fragment.updateHVACState(address, mode);
    }
}
