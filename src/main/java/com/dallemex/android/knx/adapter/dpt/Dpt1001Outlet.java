/*
 * Shows a group address as an image button whose background marks on or off. Each tap flips that
 * state and sends the new state through KNXApplication.switchLight. ImageButton keeps no checked
 * state, so ViewHolder.isChecked holds it, and setChecked keeps the flag and the icon in step.
 * getViewInternal recycles list rows through the view tag and sends to the label text.
 * addViewInternal appends a fresh button to the parent and sends to value.address unless
 * isMoveable() is true.
 */
package com.dallemex.android.knx.adapter.dpt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.GroupAddress;

/**
 * Boolean values (true/false)
 * 
 */
public class Dpt1001Outlet extends DptCommon {
	class ViewHolder {
		TextView text;
		ImageButton switchButton;
		/**
		 * The initial false is overwritten by the setChecked call that follows each inflation.
		 */
		boolean isChecked = false;
	}

	public Dpt1001Outlet(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dpt1001_outlet_device,
					null);
			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch);
			holder.switchButton = (ImageButton) convertView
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
			setChecked(Boolean.parseBoolean(value.getValue()), holder);
			holder.switchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The flag flips before the send, so the sent value is the new state. For
					// example, from off, a tap shows ic_outlet_active and sends true.
					setChecked(!holder.isChecked, holder);
					KNXApplication.switchLight(holder.text.getText()
							.toString(), holder.isChecked);
				}
			});
		}

		return convertView;
	}

	@Override
	public View addViewInternal(final GroupAddress value, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		holder.switchButton = (ImageButton) mInflater.inflate(
				R.layout.dpt1001_outlet_room, null);
		setChecked(Boolean.parseBoolean(value.getValue()), holder);
		holder.switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isMoveable()) {
					setChecked(!holder.isChecked, holder);
					KNXApplication.switchLight(value.address, holder.isChecked);
				}
			}
		});
		parent.addView(holder.switchButton);
		return holder.switchButton;
	}

	/**
	 * Every state change in this class goes through here, so the flag and the drawable stay in
	 * agreement.
	 */
	private void setChecked(boolean value, ViewHolder holder) {
		Drawable icon;
		holder.isChecked = value;
		if (value) {
			icon = mContext.getResources().getDrawable(
					R.drawable.ic_outlet_active);
		} else {
			icon = mContext.getResources().getDrawable(
					R.drawable.ic_outlet_inactive);

		}
		holder.switchButton.setBackgroundDrawable(icon);
		holder.switchButton.invalidate();
	}

	@Override
	public String getDPT() {
		return "1.001C";
	}

}
