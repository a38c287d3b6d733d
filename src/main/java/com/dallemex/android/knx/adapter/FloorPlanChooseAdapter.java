/*
 * Lists every group address with a checkbox showing whether it already has an item on one floor
 * plan, and turns checkbox changes into listener calls. The constructor fills checkedList, which
 * runs parallel to allAddresses, using findFloorPlanItem. getView binds each row's checkbox to
 * that array; on toggling, it updates the array and asks the listener either to add the address by
 * id or to delete its existing floor plan item.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.fragment.FloorPlanChooseDialogFragment;
import com.dallemex.android.knx.model.FloorPlan;
import com.dallemex.android.knx.model.FloorPlanItem;
import com.dallemex.android.knx.model.GroupAddress;

import java.util.List;

public class FloorPlanChooseAdapter extends BaseAdapter {
    private static final String TAG = "FloorPlanChooseAdapter";
    
    private final LayoutInflater mInflater;

    private final FloorPlan floorplan;
    private final List<GroupAddress> allAddresses;
    private final FloorPlanChooseDialogFragment.OnFloorPlanChoosenListener mListener;

    /**
     * Index i belongs to allAddresses.get(i). The array keeps checkbox state across row recycling,
     * because a recycled view's checkbox still shows whatever row it last held.
     */
    private final boolean[] checkedList;
    private final String[] valueList;

    public FloorPlanChooseAdapter(Context context, FloorPlan floorPlan,
            List<GroupAddress> allAddresses,
            FloorPlanChooseDialogFragment.OnFloorPlanChoosenListener listener) {
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.floorplan = floorPlan;
        this.allAddresses = allAddresses;
        // Both arrays are sized once here, so the allAddresses list must not change size while
        // this adapter is in use.
        checkedList = new boolean[this.allAddresses.size()];
        valueList = new String[this.allAddresses.size()];
        this.mListener = listener;
        for (int i = 0; i < checkedList.length; i++) {
            FloorPlanItem floorplanItem = findFloorPlanItem(allAddresses.get(i));
            if (floorplanItem != null) {
                checkedList[i] = true;
                valueList[i] = "1";
            } else {
                checkedList[i] = false;
                valueList[i] = "0";
            }
        }
    }

    @Override
    public int getCount() {
        return allAddresses.size();
    }

    @Override
    public Object getItem(int pos) {
        return allAddresses.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return allAddresses.get(position).getId();
    }

    private static final int CHILD_TYPE_SWITCH = 0;
    private static final int CHILD_TYPE_DIMMER = 1;

    private static final int MAX_CHILD_TYPE_COUNT = 2;

    @Override
    public int getItemViewType(int position) {
        // "1.001" and "5.001", ignoring case, give 0 and 1, and every other DPT also gives 0. Both
        // types inflate the same layout.
        return ("1.001".equalsIgnoreCase(allAddresses.get(
                position).getDpt())) ? CHILD_TYPE_SWITCH
                : ("5.001".equalsIgnoreCase(allAddresses.get(
                        position).getDpt())) ? CHILD_TYPE_DIMMER : CHILD_TYPE_SWITCH;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_CHILD_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final GroupAddress groupAddress = (GroupAddress) getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.fragment_floorplan_choose_item, null);
                holder.text = (TextView) convertView
                        .findViewById(R.id.devicename);
                holder.checked = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
           
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With no device the label is the bare address. A device without a room gives
        // "address(dpt) - device", and one with a room gives "address - device - room".
        if (groupAddress.device == null) {
            
                holder.text.setText(groupAddress.address);
            
        } else if (groupAddress.device.room == null) {
            holder.text.setText(groupAddress.address   + "(" + 
                    groupAddress.dpt + ") - " + groupAddress.device.name);
        } else {
            holder.text.setText(groupAddress.address + " - "
                    + groupAddress.device.name
                    + " - " + groupAddress.device.room.name);
        }
        // The listener is removed first because otherwise setChecked on a recycled row would fire
        // the previous row's listener with its old position and send a false add or delete.
        holder.checked.setOnCheckedChangeListener(null);
        holder.checked.setChecked(checkedList[position]);
        holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                checkedList[position] = isChecked;
                if(isChecked) {
                    mListener.onChoosenFloorPlanItemDialog(allAddresses
                            .get(position).getId());                  
                } else {
                    // Unchecking looks the item up again at this moment and calls the delete
                    // dialog only if the address has an item on this floor plan.
                    FloorPlanItem item = findFloorPlanItem(allAddresses.get(position));
                    if(item != null) {
                        mListener.onChoosenFloorPlanItemDeleteDialog(item);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the first of the address's items whose floor plan id equals this adapter's floor
     * plan id, skipping items with no floor plan. Returns null when none match.
     */
    private FloorPlanItem findFloorPlanItem(GroupAddress address) {

        List<FloorPlanItem> items = address.floorplanItems();
        for (FloorPlanItem fItem : items) {
            if (fItem.floorplan != null
                    && fItem.floorplan.getId().equals(this.floorplan.getId())) {
                return fItem;
            }
        }
        return null;
    }

    class ViewHolder {
        TextView text;
        CheckBox checked;
        String value = "0";
    }
}
