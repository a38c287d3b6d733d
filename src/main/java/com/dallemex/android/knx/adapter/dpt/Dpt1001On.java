/*
 * Shows a group address as a toggle button held in the checked state and sends true through
 * KNXApplication.switchLight on each tap, either in a recycled list row or as a standalone room
 * button. Rows keep their views in ViewHolder through the view tag. The row variant addresses the
 * label text, and the room variant addresses value.address. The address value is never read for
 * the display.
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
 * Boolean values (on/off)
 * 
 */
public class Dpt1001On extends DptCommon {
	class ViewHolder {
		TextView text;
		ToggleButton switchButton;
	}

	public Dpt1001On(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.groupaddress_switch_onoff_row, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch);
			holder.switchButton = (ToggleButton) convertView
					.findViewById(R.id.switchButton);
			convertView.setTag(holder);
		} else {
			// The tag cast requires that the recycled row was inflated by this class.
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder.text != null) {
			holder.text.setText(value.getName());
		}

		if (holder.switchButton != null) {
			holder.switchButton.setChecked(true);
			holder.switchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					KNXApplication.switchLight(holder.text.getText()
							.toString(), true);
					// ToggleButton flips itself before this listener runs, so this puts it back to
					// checked after every tap.
					holder.switchButton.setChecked(true);
				}
			});
		}

		return convertView;
	}

	@Override
	public View addViewInternal(final GroupAddress value, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		holder.switchButton = (ToggleButton) mInflater.inflate(
				R.layout.room_switch_onoff_row, null);
		holder.switchButton.setChecked(true);
		holder.switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// While isMoveable() is true, neither the send nor the reset runs, so the toggle
				// caused by the tap stays visible.
				if (!isMoveable()) {
					KNXApplication.switchLight(value.address, true);
					holder.switchButton.setChecked(true);
				}
			}
		});
		parent.addView(holder.switchButton);
		return holder.switchButton;
	}

	@Override
	public String getDPT() {
		return "1.001B";
	}

}
