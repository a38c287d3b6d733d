package com.dallemex.android.knx.adapter;

import android.widget.BaseAdapter;

import com.dallemex.android.knx.model.GroupAddress;

import java.util.List;

/**
 * Each update stores the value as text, clears dirty and saves every matching entry, then
 * refreshes the list once.
 */
public abstract class MyBaseAdapter extends BaseAdapter implements IMyBaseAdapter {

    
    /**
     * May return null or an empty list; either means no match, and then nothing is saved or
     * refreshed.
     */
    protected abstract List<GroupAddress> findGroupAddressByStr(String address);
    
    @Override
    public void updateSwitchState(String ga, boolean state) {
        // For example, true is stored as "true".
        if (saveValue(findGroupAddressByStr(ga), String.valueOf(state))) {
            // Called once after all saves, not once per entry.
            notifyDataSetChanged();
        }

    }
    /**
     * Set the dpt 5001 value to the GA/s that receive KNX broadcast packets
     */
    @Override
    public void updateDimmerState(String ga, int percent) {
        // No range check is done; for example, 40 is stored as "40".
        if (saveValue(findGroupAddressByStr(ga), String.valueOf(percent))) {
            notifyDataSetChanged();
        }
    }
    @Override
    public void updateFloatState(String ga, float newvalue) {
        // For example, 21.5f is stored as "21.5".
        if (saveValue(findGroupAddressByStr(ga), String.valueOf(newvalue))) {
            notifyDataSetChanged();
        }
    }
    @Override
    public void updateHVACState(String ga, int mode) {
        // The raw int code is stored, for example 1 as "1".
        if (saveValue(findGroupAddressByStr(ga), String.valueOf(mode))) {
            notifyDataSetChanged();
        }
    }

    /**
     * Stores value in every entry of groupAddresses, clears dirty and saves each one. Returns false
     * for a null or empty list, so the caller refreshes only when something was saved.
     * MyBaseExpandableAdapter uses it too.
     */
    static boolean saveValue(List<GroupAddress> groupAddresses, String value) {
        if(groupAddresses == null || groupAddresses.isEmpty()) {
            return false;
        }
        for (GroupAddress groupAddress : groupAddresses) {
            groupAddress.value = value;
            groupAddress.dirty = false;
            groupAddress.save();
        }
        return true;
    }

    
}
