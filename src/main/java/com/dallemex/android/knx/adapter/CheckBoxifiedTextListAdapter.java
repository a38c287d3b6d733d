/*
 * Backs a list of checkbox rows, one per ICheckboxValues item that the caller adds. addItem has
 * each item set up its checked state for the adapter's mode before storing it. getView then copies
 * that state into a new or recycled row and writes the user's toggles straight back into the item.
 * The caller collects the result by walking getItems once the user is done.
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
import com.dallemex.android.knx.model.ICheckboxValues;

import java.util.ArrayList;
import java.util.List;

/**
 * A checkbox row per item with its name. The checked state lives in the items, so it survives row
 * recycling and the caller reads it back from getItems().
 */
public class CheckBoxifiedTextListAdapter<T extends ICheckboxValues> extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Kept in insertion order, and positions index this list directly. getItems returns this same
     * list, not a copy.
     */
    private final List<T> items = new ArrayList<T>();

    /**
     * The mode passed to getInitChecked, e.g. Device.ROOM.
     */
    private final int what;

    public CheckBoxifiedTextListAdapter(Context context, int what) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.what = what;
    }

    /**
     * The initial checked state is set from the item's stored data here, once, and not again when
     * its row is shown.
     */
    public void addItem(T item) {
        item.getInitChecked(what);
        items.add(item);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, so two items with the same id share one row id.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout_* attributes on the row layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.checkbox_list_row, null);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            holder.checked = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(item.getName());
        // Detach the old listener first, so setChecked on a recycled row does not change the item
        // the row showed before.
        holder.checked.setOnCheckedChangeListener(null);
        holder.checked.setChecked(item.getChecked());
        // A new listener is made on every bind and captures this position's item, so a toggle
        // always lands on the item the row shows at that moment.
        holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
            }
        });
        return convertView;
    }

    /**
     * Caches the two child views in the row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView text;
        CheckBox checked;
    }
}
