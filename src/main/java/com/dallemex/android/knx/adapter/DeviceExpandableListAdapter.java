/*
 * Backs an expandable list whose groups are devices and whose children are group addresses, paired
 * by position: the i-th child collection belongs to the i-th device. Child rows are typed and
 * rendered through DeviceCommonAdapterUtils, and group rows show the device name with its room.
 * findGroupAddressByStr matches a group address string back to every child row that uses it.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.dpt.DptCommon;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceExpandableListAdapter extends MyBaseExpandableAdapter{
    
    
    private final Context mContext;
    private final LayoutInflater mInflater;
    
    /**
     * These are copies of the constructor's collections, so later changes to the caller's
     * collections are not seen here. children.get(i) lists the addresses of groups.get(i).
     */
    private final List<Device> groups;
    private final List<List<GroupAddress>> children;
    
    
    public DeviceExpandableListAdapter(Context context, Collection<? extends Device> groups,
            List<Collection<? extends GroupAddress>> childs) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;

        this.groups = new ArrayList<Device>();
        this.groups.addAll(groups);
        
        children = new ArrayList<List<GroupAddress>>();

        int count = 0;
        // count is the index of the list just added, so each collection lands at the same position
        // as its device. If there are fewer collections than devices, the later groups get no
        // child list.
        for (Collection<? extends GroupAddress> collection : childs) {
            children.add(new ArrayList<GroupAddress>());
            children.get(count).addAll(collection);
            count ++;
        }
    } 
    

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // For a group with no child list at its position, get throws, and the catch turns that
        // into 0 children.
        try {
            count = children.get(groupPosition).size();
        } catch (Exception e) {
        }
        return count;
    }

    public TextView getGenericView() {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 64);

        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        // Center the text vertically
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Set the text starting position
        textView.setPadding(36, 0, 0, 0);
        return textView;
    }


    @Override
    public int getChildType(int groupPosition, int childPosition) {
        GroupAddress value = (GroupAddress) getChild(groupPosition, childPosition);
        return DeviceCommonAdapterUtils.getType(value);
    }


    @Override
    public int getChildTypeCount() {
        return DeviceCommonAdapterUtils.MAX_CHILD_TYPE_COUNT;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        GroupAddress value = (GroupAddress) getChild(groupPosition, childPosition);

        // getType only returns 0 to 11, and getDpt covers all of them, so the helper is never null
        // here. The view the helper returns replaces convertView.
        DptCommon dpt = DeviceCommonAdapterUtils.getDpt(getChildType(groupPosition, childPosition),
                mInflater, mContext);
        if (dpt != null) {
            convertView = dpt.getView(convertView, value);
        }
        return convertView;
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

        Device value = (Device) getGroup(groupPosition);
        // For a reused row, the holder tagged on the view replaces this fresh one. Only a newly
        // inflated row keeps it.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandablelist_group_row,
                    null);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label is the device name alone or, when it has a room, "name, room", e.g. "Lamp,
        // Kitchen".
        if (value.room == null) {
            holder.text.setText(value.getName());
        } else {
            holder.text.setText(value.getName() + ", " + value.room.getName());
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from getId of the devices and addresses, so they follow the data rather than
        // the positions.
        return true;
    }


    class ViewHolder{
        TextView text;
    }


    /**
     * Scans every child of every group and collects each address whose address or addressStatus
     * equals the string, so one value can reach several rows. A null string or no match yields an
     * empty list.
     */
    @Override
    protected List<GroupAddress> findGroupAddressByStr(String address) {
        List<GroupAddress> gaList = new ArrayList<GroupAddress>();
        if(address != null) {
            for (int group = 0; group < this.getGroupCount(); group++) {
                for (int child = 0; child < this.getChildrenCount(group); child++) {
                    GroupAddress g = (GroupAddress) getChild(group, child);
                    if(address.equals(g.address) || address.equals(g.addressStatus)) {
                        gaList.add(g);
                    }
                }
            }
        }
        return gaList;
    }


    
}
