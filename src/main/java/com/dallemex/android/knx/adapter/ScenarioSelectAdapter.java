/*
 * Lets the user choose which group addresses a scenario sets, and to what value. The constructor
 * seeds the per-row arrays from the scenario's saved items. The row listeners keep those arrays in
 * step with the user's edits, and saveSelectedItems writes the checked rows back as new
 * ScenarioItem records. Row views only show and edit the arrays, so the state survives scrolling.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Scenario;
import com.dallemex.android.knx.model.ScenarioItem;

import java.util.List;

/**
 * Lists every group address with a checkbox for whether the scenario sends to it and the value it
 * sends: "1" or "0" for a 1.001 switch, a whole percent for a 5.001 dimmer. Rows already in the
 * scenario start checked with their stored value.
 */
public class ScenarioSelectAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private final Scenario scenario;
    /**
     * Indexed in step with checkedList and valueList. The passed list is kept, not copied.
     */
    private final List<GroupAddress> allAddresses;

    /**
     * Both arrays run parallel to allAddresses and hold the row state across recycling, so
     * allAddresses must not change size after construction.
     */
    private final boolean[] checkedList;
    private final String[] valueList;

    public ScenarioSelectAdapter(Context context, Scenario scenario,
            List<GroupAddress> allAddresses) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.scenario = scenario;
        this.allAddresses = allAddresses;
        checkedList = new boolean[allAddresses.size()];
        valueList = new String[allAddresses.size()];

        List<ScenarioItem> items = scenario.scenarioItems();
        for (int i = 0; i < checkedList.length; i++) {
            // Every row starts at "0", so a row the user ticks without typing a value saves "0".
            valueList[i] = "0";
            for (ScenarioItem item : items) {
                // Matched by id rather than by reference, and items with no group address are
                // skipped. If several items point at the same address, the last one's value wins.
                if (item.groupAddress != null
                        && item.groupAddress.getId().equals(allAddresses.get(i).getId())) {
                    checkedList[i] = true;
                    valueList[i] = item.value;
                }
            }
        }
    }

    /**
     * Saves a new scenario item for every checked row. Items that are no longer wanted are not
     * deleted here: the caller deletes all of the scenario's items first.
     */
    public void saveSelectedItems() {
        for (int i = 0; i < checkedList.length; i++) {
            if (checkedList[i]) {
                // Each call creates new records, so calling this twice without deleting the old
                // items first stores duplicates.
                ScenarioItem item = new ScenarioItem();
                item.scenario = scenario;
                item.groupAddress = allAddresses.get(i);
                item.value = valueList[i];
                // The label is copied as text at save time, so renaming the device later does not
                // change the item's name.
                item.name = getLabel(allAddresses.get(i));
                item.save();
            }
        }
    }

    @Override
    public int getCount() {
        return allAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return allAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return allAddresses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.scenario_select_row, null);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            holder.value = (EditText) convertView.findViewById(R.id.value);
            holder.checked = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The watcher stays with the row and writes to whichever position the row shows now.
            holder.value.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // setText in getView also triggers this. It then writes back the value just
                    // read, for the same position.
                    valueList[holder.position] = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedList[holder.position] = isChecked;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is set before the values, so the listeners store them for this row.
        holder.position = position;
        holder.text.setText(getLabel(allAddresses.get(position)));
        holder.value.setText(valueList[position]);
        holder.checked.setChecked(checkedList[position]);
        return convertView;
    }

    /**
     * The device name and the address, e.g. "Kitchen light - 1/1/1".
     */
    private static String getLabel(GroupAddress groupAddress) {
        // Every group address must have a device, or this throws NullPointerException.
        return groupAddress.device.name + " - " + groupAddress.address;
    }

    /**
     * position ties a recycled row's listeners to the row it shows now, and it is rewritten on
     * every bind.
     */
    class ViewHolder {
        int position;
        TextView text;
        EditText value;
        CheckBox checked;
    }
}
