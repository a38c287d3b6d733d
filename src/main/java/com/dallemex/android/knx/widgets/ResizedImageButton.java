/*
 * An ImageButton whose layout parameters are forced to a square of one size shared by all
 * instances. The size is applied whenever setLayoutParams is called, so changing it affects only
 * buttons whose parameters are set afterwards; setToDefault restores 48.
 */
package com.dallemex.android.knx.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Global Resized ImageButton
 */
public class ResizedImageButton extends ImageButton{

	/**
	 * Used for both width and height, in pixels because layout parameters are pixel values.
	 */
	private static int size = 48;
	private static final int DEFAULT_SIZE = 48;

	public ResizedImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizedImageButton(Context context) {
		super(context);
	}

	/**
	 * Get global size
	 */
	public static int getSize() {
		return size;
	}

	/**
	 * Set global size
	 */
	public static void setSize(int size) {
		ResizedImageButton.size = size;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Whatever width and height the caller passed, including MATCH_PARENT or WRAP_CONTENT, are
		// overwritten on the caller's own params object.
		params.height = size;
		params.width = size;
		super.setLayoutParams(params);
	}

	/**
	 * Set size to default.
	 */
	public static void setToDefault(){
		setSize(DEFAULT_SIZE);
	}

}
