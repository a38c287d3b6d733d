/*
 * Displays a group address as a read-only toggle button, either as a recycled list row or as a
 * standalone room button appended to the parent. No listener is attached, so nothing is sent from
 * here. The checked state comes from Boolean.parseBoolean on the address value: "true" in any
 * letter case checks it, and null or anything else, such as "1", leaves it unchecked.
 */
package com.dallemex.android.knx.adapter.dpt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.GroupAddress;

public class Dpt1002 extends DptCommon {
	class ViewHolder {
		TextView text;
		ToggleButton switchButton;
	}

	public Dpt1002(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, GroupAddress value) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.groupaddress_dpt1002_row,
					null);
			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch);
			holder.switchButton = (ToggleButton) convertView
					.findViewById(R.id.switchButton);
			convertView.setTag(holder);
		} else {
			// Recycled rows must come from this class, because the tag is cast to this ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder.text != null) {
			holder.text.setText(value.getName());
		}

		if (holder.switchButton != null) {
			holder.switchButton.setChecked(Boolean.parseBoolean(value.getValue()));
		}

		return convertView;
	}

	@Override
	public View addViewInternal(GroupAddress value, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		holder.switchButton = (ToggleButton) mInflater.inflate(R.layout.room_dpt1002_row, null);
		holder.switchButton.setChecked(Boolean.parseBoolean(value.getValue()));
		parent.addView(holder.switchButton);
		return holder.switchButton;
	}

	@Override
	public String getDPT() {
		return "1.002";
	}

}
