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
        List<GroupAddress> g = findGroupAddressByStr(ga);
        if(g != null && !g.isEmpty()) {
            for (GroupAddress groupAddress : g) {
                // For example, true is stored as "true".
                groupAddress.value = String.valueOf(state);
                groupAddress.dirty = false;
                groupAddress.save();
            } 
            // Called once after all saves, not once per entry.
            notifyDataSetChanged();
        }

    }
    /**
     * Set the dpt 5001 value to the GA/s that receive KNX broadcast packets
     */
    @Override
    public void updateDimmerState(String ga, int percent) {
        List<GroupAddress> g = findGroupAddressByStr(ga);
        if(g != null && !g.isEmpty()) {
            for (GroupAddress groupAddress : g) {
                // No range check is done; for example, 40 is stored as "40".
                groupAddress.value = String.valueOf(percent);
                groupAddress.dirty = false;
                groupAddress.save();
            } 
            notifyDataSetChanged();
        }
    }
    @Override
    public void updateFloatState(String ga, float newvalue) {
        List<GroupAddress> g = findGroupAddressByStr(ga);
        if(g != null && !g.isEmpty()) {
            for (GroupAddress groupAddress : g) {
                // For example, 21.5f is stored as "21.5".
                groupAddress.value = String.valueOf(newvalue);
                groupAddress.dirty = false;
                groupAddress.save();
            } 
            notifyDataSetChanged();
        }
    }
    @Override
    public void updateHVACState(String ga, int hvactextstate) {
        List<GroupAddress> g = findGroupAddressByStr(ga);
        if(g != null && !g.isEmpty()) {
            for (GroupAddress groupAddress : g) {
                // The raw int code is stored, for example 1 as "1".
                groupAddress.value = String.valueOf(hvactextstate);
                groupAddress.dirty = false;
                groupAddress.save();
            } 
            notifyDataSetChanged();
        }
    }

    
}
