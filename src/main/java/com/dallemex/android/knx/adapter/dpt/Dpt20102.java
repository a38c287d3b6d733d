/*
 * Renders a KNX HVAC operating-mode group address as a set of toggle buttons, one per mode number
 * from 0 to 4, either as a list row or as a floor-plan item. Both paths read the current mode by
 * parsing the address's string value as an integer and check the button whose number matches. A
 * click sends that button's number through KNXApplication.setHVACMode. The list row offers all
 * five modes and addresses the call with the row's label text. The floor-plan item offers modes 1
 * to 4, addresses groupAddress.address, and also writes the chosen number back into
 * groupAddress.value.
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
import com.dallemex.android.knx.widgets.FloorPlanItemView;

public class Dpt20102 extends DptCommon {

	public Dpt20102(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.groupaddress_hvac_row,
					null);
			// Creates a ViewHolder and store references to the children
			// views
			// We want to avoid calling findViewById() on each row
			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch);

			holder.autoButton = (ToggleButton) convertView
					.findViewById(R.id.autoModeBtn);

			holder.comfortButton = (ToggleButton) convertView
					.findViewById(R.id.comfortModeBtn);

			holder.standbyButton = (ToggleButton) convertView
					.findViewById(R.id.standbyModeBtn);

			holder.nightButton = (ToggleButton) convertView
					.findViewById(R.id.nightModeBtn);

			holder.frostButton = (ToggleButton) convertView
					.findViewById(R.id.frostModeBtn);
			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder
		holder.text.setText(value.getName());

		// value must be null or a decimal integer string, because anything else makes parseInt
		// throw out of this method. When it is null, all five buttons are unchecked, so a recycled
		// row does not keep the mode of the row it showed before.
		if (value.getValue() != null) {
			// Each button is checked only when the parsed number equals its mode, so exactly one
			// of the five is checked for values 0 to 4 and none for any other integer. For
			// example, "2" checks only standby and "7" leaves all five unchecked.
			holder.autoButton.setChecked(0 == Integer
					.parseInt(value.getValue()));

			holder.comfortButton.setChecked(1 == Integer.parseInt(value
					.getValue()));

			holder.standbyButton.setChecked(2 == Integer.parseInt(value
					.getValue()));

			holder.nightButton.setChecked(3 == Integer.parseInt(value
					.getValue()));

			holder.frostButton.setChecked(4 == Integer.parseInt(value
					.getValue()));
		} else {
			holder.autoButton.setChecked(false);
			holder.comfortButton.setChecked(false);
			holder.standbyButton.setChecked(false);
			holder.nightButton.setChecked(false);
			holder.frostButton.setChecked(false);
		}

		final ViewHolder viewHolder = holder;

		// Listeners are reassigned on every bind, so a recycled row's handlers act for the row as
		// now bound. The number passed is the mode, and the target is read from the label at click
		// time, which is set from value.getName() above. ToggleButton flips its own checked state
		// on click, and no listener here changes the other four buttons, so the single-checked
		// layout only returns on the next bind.
		holder.autoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KNXApplication.setHVACMode(viewHolder.text.getText().toString(),
						0);
			}
		});

		holder.comfortButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KNXApplication.setHVACMode(viewHolder.text.getText().toString(),
						1);
			}
		});

		holder.standbyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KNXApplication.setHVACMode(viewHolder.text.getText().toString(),
						2);
			}
		});

		holder.nightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KNXApplication.setHVACMode(viewHolder.text.getText().toString(),
						3);
			}
		});

		holder.frostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KNXApplication.setHVACMode(viewHolder.text.getText().toString(),
						4);
			}
		});

		return convertView;
	}

	/*
	 * Add comfort, standby, night and frost mode buttons.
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

		// Inflating with reladd as root but attachToRoot false gives the button layout parameters
		// suited to reladd without adding it; it is added explicitly after its listener is set.
		final ToggleButton comfortButton = (ToggleButton) LayoutInflater
				.from(mContext).inflate(R.layout.room_hvac_comfort, reladd,
						false);

		// Integer.parseInt throws NumberFormatException on a null or non-numeric value, and the
		// empty catch then leaves the button unchecked instead of failing the whole item; the same
		// pattern repeats for the other three buttons.
		try {
			comfortButton.setChecked(1 == Integer.parseInt(groupAddress
					.getValue()));
		} catch (Exception e) {
		}

		comfortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks act only when isMoveable() returns false. Writing "1" into
				// groupAddress.value after sending keeps the model in step, so a later rebuild of
				// this item parses 1 and checks comfort.
				if (!isMoveable()) {

					KNXApplication.setHVACMode(groupAddress.address, 1);

					groupAddress.value = "1";
				}
			}
		});

		reladd.addView(comfortButton);

		final ToggleButton standbyButton = (ToggleButton) LayoutInflater
				.from(mContext).inflate(R.layout.room_hvac_standby, reladd,
						false);
		try {
			standbyButton.setChecked(2 == Integer.parseInt(groupAddress
					.getValue()));
		} catch (Exception e) {
		}

		standbyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMoveable()) {

					KNXApplication.setHVACMode(groupAddress.address, 2);
					groupAddress.value = "2";

				}
			}
		});

		reladd.addView(standbyButton);

		final ToggleButton nightButton = (ToggleButton) LayoutInflater.from(
				mContext).inflate(R.layout.room_hvac_night, reladd, false);

		try {
			nightButton.setChecked(3 == Integer.parseInt(groupAddress
					.getValue()));
		} catch (Exception e) {
		}

		nightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMoveable()) {

					KNXApplication.setHVACMode(groupAddress.address, 3);
					groupAddress.value = "3";
				}
			}
		});

		reladd.addView(nightButton);

		final ToggleButton frostButton = (ToggleButton) LayoutInflater.from(
				mContext).inflate(R.layout.room_hvac_frost, reladd, false);

		try {
			frostButton.setChecked(4 == Integer.parseInt(groupAddress
					.getValue()));
		} catch (Exception e) {
		}

		frostButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMoveable()) {

					KNXApplication.setHVACMode(groupAddress.address, 4);
					groupAddress.value = "4";
				}
			}
		});

		reladd.addView(frostButton);

		parent.addView(reladd);

		return reladd;
	}

	@Override
	public String getDPT() {
		return "20.102";
	}

	/**
	 * Holds the row's label and the five mode buttons so a bind skips findViewById; auto sends
	 * mode 0 and frost sends mode 4.
	 */
	class ViewHolder {
		TextView text;

		ToggleButton autoButton;
		ToggleButton comfortButton;
		ToggleButton standbyButton;
		ToggleButton nightButton;
		ToggleButton frostButton;

	}

}
