package com.dallemex.android.knx.widgets;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Holds the buttons of one floor plan item side by side. It sets no layout params of its own, so
 * the parent it is added to gives it its own kind (on the floor plan AbsoluteLayout.LayoutParams,
 * which carry the item's position).
 */
public class FloorPlanItemView extends LinearLayout {

	public FloorPlanItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

}
