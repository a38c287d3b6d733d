/*
 * Reuses ValueAdapter for Room entries and changes only the row layout to the room list row.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Room;

import java.util.List;

/**
 * The rooms of the tablet room list by name; the row id is the room's id.
 */
public class RoomListAdapter extends ValueAdapter {

    public RoomListAdapter(Context context, List<Room> rooms) {
        super(context, rooms, R.layout.room_list_row);
    }
}
