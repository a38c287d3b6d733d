/*
 * Shows a KNX percentage group address, such as a dimmer level, as a 0 to 100 seek bar, either in
 * a recycled list row or as a floor-plan item. Both paths parse the string value as an integer to
 * set the initial position. When the user lets go of the thumb, the position is sent with
 * KNXApplication.dimmLight to the address and written back into the model's value string.
 */
package com.dallemex.android.knx.adapter.dpt;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.widgets.AnimSeekBarDrawable;

public class Dpt5001 extends DptCommon {

	/**
	 * One drawable is created per handler and set as the progress drawable of every seek bar it
	 * builds, in rows and floor-plan items alike.
	 */
	private final AnimSeekBarDrawable animSeekBar;

	public Dpt5001(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
		animSeekBar = new AnimSeekBarDrawable(mContext.getResources(), true,
				"%", 0, 100, "###");
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.groupaddress_dimmer_row,
					null);
			// Creates a ViewHolder and store references to the two children
			// views
			// We want to avoid calling findViewById() on each row
			holder.dimmSeekBar = (SeekBar) convertView
					.findViewById(R.id.dimmSeekBar);

			// Set custom progressbar
			holder.dimmSeekBar.setProgressDrawable(animSeekBar);

			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressDimm);
			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder
		holder.text.setText(value.getName());

		holder.dimmSeekBar.setMax(100);

		// A value that is not a plain integer, such as "50.5", makes parseInt throw out of this
		// method. A null value leaves the progress untouched, so a recycled row keeps the position
		// it last showed.
		if (value != null && value.getValue() != null) {
			holder.dimmSeekBar.setProgress(Integer.parseInt(value.getValue()));
			holder.dimmSeekBar.refreshDrawableState();
		}

		final ViewHolder viewHolder = holder;
		// Only the release of the thumb sends anything: dragging from 10 to 42 issues one
		// dimmLight(address, 42) call and stores "42". The listener is replaced on each bind, so
		// it refers to the address currently bound.
		holder.dimmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				KNXApplication.dimmLight(value.address,
						seekBar.getProgress());
				value.value = String.valueOf(viewHolder.dimmSeekBar
						.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}
		});

		return convertView;
	}

	/*
	 * Add a seek bar for the dimming value.
	 * 
	 * @param value GroupAddress to manage.
	 * 
	 * @param parent Parent layout
	 * 
	 * @return Added view.
	 */
	@Override
	public View addViewInternal(final GroupAddress value,
			ViewGroup parent) {
		final SeekBar dimmSeekBar = (SeekBar) LayoutInflater.from(mContext)
				.inflate(R.layout.room_dimmer_row, parent, false);

        // Set custom progressbar
		dimmSeekBar.setProgressDrawable(animSeekBar);
		dimmSeekBar.setMax(100);
		// On a floor plan the bar is sized to a fifth of the screen width, e.g. 216 pixels on a
		// 1080-pixel display. mContext must be a FragmentActivity here, or the cast throws.
		if (isFloorplan()) {
			DisplayMetrics m = new DisplayMetrics();
			((FragmentActivity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(m);

			ViewGroup.LayoutParams lp = dimmSeekBar.getLayoutParams();
			lp.width = m.widthPixels / 5;

			dimmSeekBar.setLayoutParams(lp);
		}

		try {
			dimmSeekBar.setProgress(Integer.parseInt(value.value));
			dimmSeekBar.refreshDrawableState();

		} catch (Exception e) {
		}

		dimmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Releases are ignored while isMoveable() returns true; otherwise they act as in
				// the list row.
				if (!isMoveable()) {
					KNXApplication.dimmLight(value.address,
							seekBar.getProgress());
					value.value = String.valueOf(dimmSeekBar.getProgress());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
			}
		});

		parent.addView(dimmSeekBar);

		return dimmSeekBar;

	}

	@Override
	public String getDPT() {
		return "5.001";
	}

	class ViewHolder {
		SeekBar dimmSeekBar;
		TextView text;
	}

}
