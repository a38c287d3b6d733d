/*
 * Sends an incoming state update for a group address to every entry the subclass finds, and
 * redraws the list when any were saved. The four update methods differ only in how they turn the
 * value into text. For example, true becomes "true", 42 becomes "42" and 21.5f becomes "21.5".
 */
package com.dallemex.android.knx.adapter;

import android.widget.BaseExpandableListAdapter;

import com.dallemex.android.knx.model.GroupAddress;

import java.util.List;

/**
 * The expandable twin of MyBaseAdapter, with the same update behaviour: each update stores the
 * value as text, clears dirty and saves every matching entry, then refreshes the list once.
 */
public abstract class MyBaseExpandableAdapter extends BaseExpandableListAdapter implements IMyBaseAdapter {

    /**
     * May return null or an empty list; either means no match, and then nothing is saved or
     * refreshed.
     */
    protected abstract List<GroupAddress> findGroupAddressByStr(String address);

    @Override
    public void updateSwitchState(String ga, boolean state) {
        // saveValue's boolean result decides whether to redraw, so an address that matches nothing
        // costs no list refresh.
        if (MyBaseAdapter.saveValue(findGroupAddressByStr(ga), String.valueOf(state))) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void updateDimmerState(String ga, int percent) {
        if (MyBaseAdapter.saveValue(findGroupAddressByStr(ga), String.valueOf(percent))) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void updateFloatState(String ga, float newvalue) {
        if (MyBaseAdapter.saveValue(findGroupAddressByStr(ga), String.valueOf(newvalue))) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void updateHVACState(String ga, int mode) {
        // The HVAC mode number is stored as plain digits; for example, mode 3 is saved as "3".
        if (MyBaseAdapter.saveValue(findGroupAddressByStr(ga), String.valueOf(mode))) {
            notifyDataSetChanged();
        }
    }
}
