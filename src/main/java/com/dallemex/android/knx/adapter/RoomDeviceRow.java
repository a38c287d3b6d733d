/*
 * Holds the row logic that both room adapters share. getView fills a device row with one weighted
 * cell per group address and has the DptCommon chosen for that address's type draw the control
 * into the cell. addGroupAddressesByStr collects the group addresses that an incoming address
 * refers to. Both methods are static and keep no state, so the adapters pass in their inflater,
 * context and device lists.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.dpt.DptCommon;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;

import java.util.Collection;
import java.util.List;

/**
 * The device row of the room lists, shared by RoomExpandableListAdapter and RoomDeviceListAdapter:
 * the device name above the room control of each of its group addresses, side by side.
 */
class RoomDeviceRow {

    /**
     * The controls are rebuilt on every call, so a recycled row never keeps another device's
     * controls and each control shows the value stored at that moment.
     */
    static View getView(LayoutInflater inflater, Context context, View convertView, Device device) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.room_device_row, null);
            holder.text = (TextView) convertView.findViewById(R.id.devicename);
            holder.controls = (ViewGroup) convertView.findViewById(R.id.controls);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(device.getName());

        holder.controls.removeAllViews();
        for (GroupAddress groupAddress : device.groupAddresses()) {
            // The type decides both the cell's width share and which DptCommon draws the control.
            int type = DeviceCommonAdapterUtils.getType(groupAddress);
            // Each control sits in a cell whose share of the row width is the room view weight of
            // its type, e.g. a switch (20) beside a dimmer (70) gets 20/90 of the row.
            LinearLayout cell = new LinearLayout(context);
            // A width of 0 with a weight makes LinearLayout split the row width among the cells in
            // proportion to their weights.
            cell.setLayoutParams(new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DeviceCommonAdapterUtils.getRowWeightForRoomView(type)));
            holder.controls.addView(cell);

            DptCommon dpt = DeviceCommonAdapterUtils.getDpt(type, inflater, context);
            // A type with no DptCommon leaves its cell empty, but the cell still takes its share
            // of the width.
            if (dpt != null) {
                dpt.addView(groupAddress, cell);
            }
        }
        return convertView;
    }

    /**
     * Adds to gaList every group address of the devices whose address or addressStatus equals
     * address. A null address adds nothing.
     */
    static void addGroupAddressesByStr(Collection<? extends Device> devices, String address,
            List<GroupAddress> gaList) {
        if (address != null) {
            for (Device device : devices) {
                for (GroupAddress g : device.groupAddresses()) {
                    // Calling equals on address means a null g.address or g.addressStatus is
                    // simply no match. An entry whose two fields both match is still added only
                    // once.
                    if (address.equals(g.address) || address.equals(g.addressStatus)) {
                        gaList.add(g);
                    }
                }
            }
        }
    }

    /**
     * Caches the name view and the control container in the row's tag.
     */
    static class ViewHolder {
        TextView text;
        ViewGroup controls;
    }
}
