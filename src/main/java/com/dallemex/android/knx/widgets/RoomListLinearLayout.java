/*
 * A LinearLayout whose background colour is shared by all instances and applied once in each
 * constructor. setBgColor therefore affects only layouts created afterwards, and setToDefault
 * restores white.
 */
package com.dallemex.android.knx.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoomListLinearLayout extends LinearLayout {

	private static final int DEFAULT_BG_COLOR = Color.WHITE;
	/**
	 * Static, so one value serves every instance; it starts equal to DEFAULT_BG_COLOR.
	 */
	private static int bgColor = Color.WHITE;

	public RoomListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setStyle();
	}

	public RoomListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setStyle();
	}

	public RoomListLinearLayout(Context context) {
		super(context);

		setStyle();
	}

	private void setStyle(){
		// Read only at construction; existing layouts are not repainted when bgColor changes.
		this.setBackgroundColor(bgColor);
	}

	public static int getBgColor() {
		return bgColor;
	}

	public static void setBgColor(int bgColor) {
		RoomListLinearLayout.bgColor = bgColor;
	}

	/**
	 * Reset to default values
	 */
	public static void setToDefault(){
		RoomListLinearLayout.setBgColor(DEFAULT_BG_COLOR);
	}

}
