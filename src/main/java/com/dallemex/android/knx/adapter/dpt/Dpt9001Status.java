package com.dallemex.android.knx.adapter.dpt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.GroupAddress;

/**
 * Read-only view for a DPT 9.001 temperature: there are no listeners and nothing is sent.
 */
public class Dpt9001Status extends DptCommon {

	public Dpt9001Status(LayoutInflater mInflater, Context mContext) {
		super(mInflater, mContext);
	}

	@Override
	public View getViewInternal(View convertView, final GroupAddress value) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.groupaddress_text_row,
					null);
			// Creates a ViewHolder and store references to the two children
			// views
			// We want to avoid calling findViewById() on each row
			holder.valueText = (TextView) convertView
					.findViewById(R.id.groupaddressText);

			holder.text = (TextView) convertView
					.findViewById(R.id.groupaddressSwitch);

			convertView.setTag(holder);

		} else {
			// Get the ViewHolder back to get fast access to the child views.
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder
		holder.text.setText(value.getName());
		// The value is shown as received with a degree sign and is not parsed or formatted. A null
		// value is concatenated as "null°".
		holder.valueText.setText(value.getValue() + "\u00B0");

		return convertView;
	}

	@Override
	public View addViewInternal(final GroupAddress value, ViewGroup parent) {
		TextView text = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.room_text_row, parent, false);

		text.setText(value.value + "\u00B0");

		parent.addView(text);

		return text;
	}

	@Override
	public String getDPT() {
		return "9.001";
	}

	class ViewHolder {
		TextView text;
		TextView valueText;
	}

}
