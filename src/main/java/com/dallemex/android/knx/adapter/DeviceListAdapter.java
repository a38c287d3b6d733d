/*
 * Reuses ValueAdapter's name rows and id lookup for Device entries and only swaps in the device
 * row layout.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Device;

import java.util.List;

/**
 * The devices of the tablet device list by name; the row id is the device's id.
 */
public class DeviceListAdapter extends ValueAdapter {

    public DeviceListAdapter(Context context, List<Device> devices) {
        super(context, devices, R.layout.device_list_row);
    }
}
