/*
 * Adapts one room's device list for a ListView. Row building and the group address search are
 * handed to RoomDeviceRow, so the rows behave like the children of the expandable room list.
 * Status updates that reach this adapter through the MyBaseAdapter update methods find their
 * targets with findGroupAddressByStr.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The flat-list counterpart of RoomExpandableListAdapter for one room: the same device rows, with
 * the room controls of each device's group addresses.
 */
public class RoomDeviceListAdapter extends MyBaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Kept because RoomDeviceRow needs a context to build the control cells.
     */
    private final Context mContext;

    /**
     * The passed list itself is shown, not a copy.
     */
    private final List<Device> devices;

    public RoomDeviceListAdapter(Context context, List<Device> devices) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the device id, so a row stays tied to its device even if the list order
        // changes.
        return devices.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device value = (Device) getItem(position);
        // The controls are rebuilt on each call, which is how a redraw after a saved update shows
        // the new value.
        return RoomDeviceRow.getView(mInflater, mContext, convertView, value);
    }

    /**
     * An entry matches on either its address or its addressStatus. A null address yields an empty
     * list.
     */
    @Override
    protected List<GroupAddress> findGroupAddressByStr(String address) {
        // A fresh list is made on each call, so matches from an earlier search never carry over.
        List<GroupAddress> gaList = new ArrayList<GroupAddress>();
        RoomDeviceRow.addGroupAddressesByStr(devices, address, gaList);
        return gaList;
    }
}
