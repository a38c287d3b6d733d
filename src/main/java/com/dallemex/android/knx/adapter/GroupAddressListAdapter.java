/*
 * Backs a flat list of group addresses, each drawn by the view helper for its DPT-derived type.
 * getItemViewType classifies a row through DeviceCommonAdapterUtils.getType, and getView switches
 * on that type to build the matching helper, which renders the row into the recycled view.
 * findGroupAddressByStr lets the update methods inherited from MyBaseAdapter find the rows that a
 * group address string refers to, save the new value into them and refresh the list.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dallemex.android.knx.adapter.dpt.Dpt1001;
import com.dallemex.android.knx.adapter.dpt.Dpt1001FlankenNeg;
import com.dallemex.android.knx.adapter.dpt.Dpt1001FlankenPos;
import com.dallemex.android.knx.adapter.dpt.Dpt1001Off;
import com.dallemex.android.knx.adapter.dpt.Dpt1001On;
import com.dallemex.android.knx.adapter.dpt.Dpt1001Outlet;
import com.dallemex.android.knx.adapter.dpt.Dpt1002;
import com.dallemex.android.knx.adapter.dpt.Dpt1008;
import com.dallemex.android.knx.adapter.dpt.Dpt20102;
import com.dallemex.android.knx.adapter.dpt.Dpt5001;
import com.dallemex.android.knx.adapter.dpt.Dpt9001SetPoint;
import com.dallemex.android.knx.adapter.dpt.Dpt9001Status;
import com.dallemex.android.knx.model.GroupAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupAddressListAdapter extends MyBaseAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    private final List<GroupAddress> groupAddresses;

    public GroupAddressListAdapter(Context context,
            Collection<? extends GroupAddress> groupAddresses) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;

        // The addresses are copied into a private list, so positions stay fixed even if the
        // caller's collection changes later.
        this.groupAddresses = new ArrayList<GroupAddress>();
        this.groupAddresses.addAll(groupAddresses);
    }

    /**
     * Both sizes are raw pixels, not density-independent units: a full-width row 64 pixels high
     * with 36 pixels of left padding.
     */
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
    public boolean hasStableIds() {
        // Row ids are the addresses' getId values, so they stay tied to the data rather than to
        // positions.
        return true;
    }

    @Override
    public int getCount() {
        return groupAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return groupAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groupAddresses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GroupAddress value = (GroupAddress) getItem(position);

        // A new helper is built on every call. The cases repeat the mapping in
        // DeviceCommonAdapterUtils.getDpt, so a new type must be added in both places. Because
        // getViewTypeCount reports one pool per type, the convertView passed in is either null or
        // was last used for the same type.
        int type = getItemViewType(position);
        switch (type) {
        case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH:
            convertView = new Dpt1001(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_DIMMER:
            convertView = new Dpt5001(mInflater, mContext).getView(convertView, value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_TEMPERATURE:
            convertView = new Dpt9001Status(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_HVAC:
            convertView = new Dpt20102(mInflater, mContext).getView(convertView, value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_BLINDS_CONTROL:
            convertView = new Dpt1008(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_SET_POINT_TEMP:
            convertView = new Dpt9001SetPoint(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_STATE:
            convertView = new Dpt1002(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_ON:
            convertView = new Dpt1001On(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_OFF:
            convertView = new Dpt1001Off(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_OUTLET:
            convertView = new Dpt1001Outlet(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_FLPOS:
            convertView = new Dpt1001FlankenPos(mInflater, mContext).getView(convertView,
                    value);
            break;
        case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_FLNEG:
            convertView = new Dpt1001FlankenNeg(mInflater, mContext).getView(convertView,
                    value);
            break;
        // getType only yields 0 to 11, so this branch is not reached; if it were, convertView
        // would be returned unchanged.
        default:
            break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        GroupAddress value = (GroupAddress) getItem(position);
        return DeviceCommonAdapterUtils.getType(value);
    }

    @Override
    public int getViewTypeCount() {
        // Twelve types each keep their own recycle pool, and getItemViewType always stays below
        // this count.
        return DeviceCommonAdapterUtils.MAX_CHILD_TYPE_COUNT;
    }
    
    /**
     * A linear scan that collects each address whose address or addressStatus equals the string;
     * for example, a status address shared by two rows returns both. A null string or no match
     * gives an empty list, which makes MyBaseAdapter skip both saving and the refresh.
     */
    @Override
    protected List<GroupAddress> findGroupAddressByStr(String address) {
        List<GroupAddress> gaList = new ArrayList<GroupAddress>();
        if(address != null) {
            for (int position = 0; position < this.getCount(); position++) {
                GroupAddress g = (GroupAddress) getItem(position);
                if(address.equals(g.address) || address.equals(g.addressStatus)) {
                    gaList.add(g);
                }              
            }
        }
        return gaList;
    }
}
