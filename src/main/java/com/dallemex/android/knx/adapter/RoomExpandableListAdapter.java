/*
 * Shows rooms as expandable groups with their devices as children, and builds each device row
 * through RoomDeviceRow. The status updates handled in MyBaseExpandableAdapter find their targets
 * with findGroupAddressByStr, which searches the copied child lists. So only devices present at
 * construction are updated. A group position indexes both groups and children, so childs must hold
 * one collection per room, in room order.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Room;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Groups are rooms and children are their devices, each shown with the room controls of its group
 * addresses. children.get(i) belongs to groups.get(i), so both lists must keep the same order.
 */
public class RoomExpandableListAdapter extends MyBaseExpandableAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;

    private final List<Room> groups;
    /**
     * Holds one list per room, at the same index as that room in groups. A room without devices
     * still needs an empty list here.
     */
    private final List<List<Device>> children;

    /**
     * Both inputs are copied into new lists, so later changes to the passed lists do not show here.
     */
    public RoomExpandableListAdapter(Context context, List<Room> groups,
            List<Collection<? extends Device>> childs) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;

        this.groups = new ArrayList<Room>(groups);

        children = new ArrayList<List<Device>>();
        for (Collection<? extends Device> collection : childs) {
            // Each collection becomes its own ArrayList so its children can be read by index.
            children.add(new ArrayList<Device>(collection));
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // If childs held fewer collections than there are rooms, this throws
        // IndexOutOfBoundsException for the rooms left over.
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        Device value = (Device) getChild(groupPosition, childPosition);
        // The controls are rebuilt on every call, so a redraw after a saved update shows the
        // stored value.
        return RoomDeviceRow.getView(mInflater, mContext, convertView, value);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).getId();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        Room value = (Room) getGroup(groupPosition);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // ExpandableListView recycles group and child views separately, so convertView here is
            // always a group row with this holder.
            convertView = mInflater.inflate(R.layout.expandablelist_group_row,
                    null);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(value.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every device row can be clicked, and the list's child click listener decides what a
        // click does.
        return true;
    }

    /**
     * Stable ids depend on getId() being unique and unchanging for every room and device.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Holds the room name view so a recycled group row skips findViewById.
     */
    class ViewHolder {
        TextView text;
    }

    /**
     * Every shown device's group addresses are scanned; an entry matches on either its address or
     * its addressStatus. A null address yields an empty list.
     */
    @Override
    protected List<GroupAddress> findGroupAddressByStr(String address) {
        List<GroupAddress> gaList = new ArrayList<GroupAddress>();
        // Rooms are scanned in order, so the matches come out grouped by room in display order.
        for (List<Device> devices : children) {
            RoomDeviceRow.addGroupAddressesByStr(devices, address, gaList);
        }
        return gaList;
    }
}
