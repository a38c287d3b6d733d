/*
 * Binds a group address to a toggle button, either as a recycled list row (getViewInternal) or as
 * a standalone button appended to a room container (addViewInternal), and sends the button's new
 * state through KNXApplication.switchLight on each tap. The checked state comes from
 * Boolean.parseBoolean on the address value, so only a "true" in any letter case shows as checked.
 */
package com.dallemex.android.knx.adapter.dpt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.GroupAddress;

/**
 * Boolean values (true/false)
 * 
 */
public class Dpt1001 extends DptCommon {
	/**
	 * Holds a row's looked-up views in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView text;
		ToggleButton switchButton;
	}

	public Dpt1001(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.groupaddress_switch_row,
					null);
			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch);
			holder.switchButton = (ToggleButton) convertView
					.findViewById(R.id.switchButton);
			convertView.setTag(holder);
		} else {
			// A recycled convertView must have been inflated by this class, because its tag is
			// cast to this ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder.text != null) {
			holder.text.setText(value.getName());
		}

		if (holder.switchButton != null) {
			holder.switchButton.setChecked(Boolean.parseBoolean(value.getValue()));
			holder.switchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// ToggleButton flips its checked state before this listener runs, so isChecked
					// is the state after the tap. For example, a tap on an unchecked button sends
					// true. The target here is the label text, not value.address.
					KNXApplication.switchLight(holder.text
							.getText().toString(), holder.switchButton.isChecked());
				}
			});
		}

		return convertView;
	}

	@Override
	public View addViewInternal(final GroupAddress value, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		holder.switchButton = (ToggleButton) mInflater.inflate(
				R.layout.room_switch_row, null);
		holder.switchButton.setChecked(Boolean.parseBoolean(value.getValue()));
		holder.switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// While isMoveable() is true, a tap sends nothing, though the button still toggles
				// visually.
				if (!isMoveable()) {
					KNXApplication.switchLight(value.address,
							holder.switchButton.isChecked());
				}
			}
		});
		parent.addView(holder.switchButton);
		return holder.switchButton;
	}

	@Override
	public String getDPT() {
		return "1.001";
	}

}
