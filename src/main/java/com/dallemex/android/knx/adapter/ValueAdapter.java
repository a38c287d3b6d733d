/*
 * Binds any list of IListValues to plain text rows. It also serves as the base for the device and
 * room lists, which differ only in row layout. The passed list is held and read on every call, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.IListValues;

import java.util.List;

/**
 * One row per entry showing its name; the row id is the entry's id.
 */
public class ValueAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<? extends IListValues> values;
    private final int rowLayout;

    public ValueAdapter(Context context, List<? extends IListValues> values) {
        this(context, values, R.layout.value_list_row);
    }

    /**
     * For lists that show the same rows in their own layout, which must hold a TextView with the
     * id R.id.name.
     */
    protected ValueAdapter(Context context, List<? extends IListValues> values, int rowLayout) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.values = values;
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return values.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IListValues value = (IListValues) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout_* attributes on the root of rowLayout are not
            // applied.
            convertView = mInflater.inflate(rowLayout, null);
            holder.text = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is set on every bind, so a recycled row always shows its new entry's name.
        holder.text.setText(value.getName());
        return convertView;
    }

    /**
     * Caches the name TextView in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView text;
    }
}
