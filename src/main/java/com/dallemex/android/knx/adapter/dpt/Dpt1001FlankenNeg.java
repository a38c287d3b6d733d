/*
 * Binds a group address to an image button that fires sendPulse on each press, either as a
 * recycled list row (getViewInternal) or as a standalone button appended to a room container
 * (addViewInternal). Rows keep their views in ViewHolder through the view tag. Only the row
 * variant sets the background through setChecked. The row variant pulses the label text. The room
 * variant pulses value.address and stays silent while isMoveable() is true. Both fire on
 * ACTION_DOWN, so the pulse goes out on press rather than on release.
 */
package com.dallemex.android.knx.adapter.dpt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.GroupAddress;

public class Dpt1001FlankenNeg extends DptCommon {
	class ViewHolder {
		TextView text;
		ImageButton switchButton;
		boolean isChecked = true;
	}

	private static final String TAG = Dpt1001FlankenNeg.class.getName();

	public Dpt1001FlankenNeg(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.dpt1001_flanken_neg_device, null);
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
			holder.switchButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.d(TAG, "event: " + event.getAction());
					// The listener returns true for press and release, which consumes them, so the
					// button's own touch handling does not run for those events. Every other
					// action returns false.
					boolean result = false;
					// Both sends go to the label text, which holds the group address name.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// send a short pulse: on, wait, off
						sendPulse(holder.text.getText().toString());
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						
						
						result = true;
					} 

					return result;
				}
			});
		}

		return convertView;
	}

	@Override
	public View addViewInternal(final GroupAddress value, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		holder.switchButton = (ImageButton) mInflater.inflate(
				R.layout.dpt1001_flanken_neg_room, null);
		
		holder.switchButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				Log.d(TAG, "event: " + event.getAction());
				
				
			
				if (!isMoveable()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Log.d(TAG, "down");
						// Stops an intercepting parent, such as a scrolling container, from taking
						// over the rest of the gesture after the press.
						ViewParent mParent = holder.switchButton.getParent();
						if (mParent != null) {
							mParent.requestDisallowInterceptTouchEvent(true);
							Log.d(TAG, "down disallow");
						}
						sendPulse(value.address);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						Log.d(TAG, "up");
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						Log.d(TAG, "cancel");
					}

					
				}

				// The listener returns false on every event, so the ImageButton's own touch
				// handling also runs and keeps receiving the gesture.
				return false;
			}
		});
		parent.addView(holder.switchButton);
		return holder.switchButton;
	}

	/**
	 * Stores the flag in the holder and applies the matching background drawable. invalidate then
	 * makes the button redraw with the new icon.
	 */
	private void setChecked(boolean value, ViewHolder holder) {
		Drawable icon;
		value = true;
		holder.isChecked = value;
		if (value) {
			icon = mContext.getResources().getDrawable(
					R.drawable.ic_flanken_negativ);
		} else {
			icon = mContext.getResources().getDrawable(
					R.drawable.ic_outlet_inactive);

		}
		holder.switchButton.setBackgroundDrawable(icon);
		holder.switchButton.invalidate();
	}

	@Override
	public String getDPT() {
		return "1.001E";
	}

}
