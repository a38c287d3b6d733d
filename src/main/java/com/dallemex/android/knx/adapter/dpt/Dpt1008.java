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
import com.dallemex.android.knx.widgets.FloorPlanItemView;

/**
 * Row and floor-plan views for DPT 1.008 (up/down). The up button sends false and the down button
 * sends true, which matches the standard's 0 = up and 1 = down.
 */
public class Dpt1008 extends DptCommon {

	public Dpt1008(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.groupaddress_blinds_row,
					null);
			// Creates a ViewHolder and store references to the children
			// views
			// We want to avoid calling findViewById() on each row
			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch2);

			holder.upButton = (ToggleButton) convertView
					.findViewById(R.id.blindsUpButton);

			holder.downButton = (ToggleButton) convertView
					.findViewById(R.id.blindsDownButton);

			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder
		holder.text.setText(value.getName());
		holder.statusText.setText(value.getStatusGA());

		final ViewHolder viewHolder = holder;

		// Listeners are replaced on every bind because recycled rows still hold the previous row's
		// listeners. They read the TextViews at click time, so they act on the row that is bound
		// now.
		holder.upButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A short click sends to the string in statusText (the status GA) and leaves the
				// button unchecked. A long click sends to the string in text and leaves it checked.
				viewHolder.upButton.setChecked(false);

				KNXApplication.switchLight(viewHolder.statusText.getText()
						.toString(), false);

			}
		});
		holder.upButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				viewHolder.upButton.setChecked(true);

				KNXApplication.switchLight(viewHolder.text.getText().toString(),
						false);

				// Returning true consumes the long press, so the short-click listener does not
				// fire as well.
				return true;
			}
		});
		holder.downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewHolder.downButton.setChecked(false);

				KNXApplication.switchLight(viewHolder.statusText.getText()
						.toString(), true);

			}
		});
		holder.downButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				viewHolder.downButton.setChecked(true);

				KNXApplication.switchLight(viewHolder.text.getText().toString(),
						true);
				return true;
			}
		});
		return convertView;
	}

	/*
	 * Add up and down buttons. A click sends to the status address, a long
	 * click to the group address.
	 * 
	 * @param groupAddress GroupAddress to manage.
	 * 
	 * @param parent Parent layout
	 * 
	 * @return Added view.
	 */
	@Override
	public View addViewInternal(final GroupAddress groupAddress, ViewGroup parent) {
		final ViewGroup reladd = new FloorPlanItemView(mContext);

		// attachToRoot is false so the button can be added to reladd rather than to parent.
		final ToggleButton upBtn = (ToggleButton) LayoutInflater.from(mContext)
				.inflate(R.layout.room_blinds_up, parent, false);

		final ToggleButton downBtn = (ToggleButton) LayoutInflater.from(
				mContext).inflate(R.layout.room_blinds_down, parent, false);

		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the item is moveable, taps do nothing, so dragging it never sends a
				// telegram.
				if (!isMoveable()) {
					upBtn.setChecked(false);

					// As in the list row, a click targets addressStatus and a long click targets
					// address.
					KNXApplication.switchLight(groupAddress.addressStatus,
							false);
				}
			}
		});
		upBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (!isMoveable()) {
					upBtn.setChecked(true);

					KNXApplication.switchLight(groupAddress.address, false);
				}
				return true;
			}
		});

		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMoveable()) {
					downBtn.setChecked(false);

					KNXApplication.switchLight(groupAddress.addressStatus, true);
				}
			}
		});
		downBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!isMoveable()) {
					downBtn.setChecked(true);

					KNXApplication.switchLight(groupAddress.address, true);
				}
				return true;
			}
		});

		reladd.addView(upBtn);
		reladd.addView(downBtn);

		parent.addView(reladd);

		return reladd;
	}

	@Override
	public String getDPT() {
		return "1.008";
	}

	class ViewHolder {
		TextView text;
		TextView statusText;
		ToggleButton upButton;
		ToggleButton downButton;
	}

}
