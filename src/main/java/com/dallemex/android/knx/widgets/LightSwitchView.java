/*
 * A LinearLayout subclass that only passes the context to its parent constructor and adds no
 * behaviour of its own.
 */
package com.dallemex.android.knx.widgets;

import android.content.Context;
import android.widget.LinearLayout;

public class LightSwitchView extends LinearLayout {

	private static final String TAG = "LightSwitchView";

	public LightSwitchView(Context context) {
		super(context);
	}

}
