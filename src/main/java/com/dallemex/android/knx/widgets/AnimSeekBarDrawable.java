/*
 * Draws the progress layer of a seek bar: a light grey background, a coloured fill in proportion
 * to the level and, optionally, the mapped value as centred text. The seek bar drives it only
 * through setLevel, and onLevelChange invalidates so that each change redraws. getIntrinsicHeight
 * sizes the bar to fit the text, and alpha and colour filter go to all three paints alike.
 */
package com.dallemex.android.knx.widgets;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;

/**
 * Progress drawable for the dimmer and set-point seek bars. It fills the bar up to the seek bar's
 * level (0 to 10000) and, if showValue is set, writes the value that level stands for, from min to
 * max, formatted with format and followed by unit (e.g. "42%" or "21.5°").
 */
public class AnimSeekBarDrawable extends Drawable {

	private static final int MAX_LEVEL = 10000;
	private static final int BACKGROUND_COLOR = Color.LTGRAY;
	private static final int BAR_COLOR = 0xFF33B5E5;
	private static final int TEXT_COLOR = Color.BLACK;

	private final Paint backgroundPaint = new Paint();
	private final Paint barPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean showValue;
	private final String unit;
	private final int min;
	private final int max;
	private final DecimalFormat format;
	private final int height;

	public AnimSeekBarDrawable(Resources res, boolean showValue, String unit, int min, int max, String format) {
		this.showValue = showValue;
		this.unit = unit;
		this.min = min;
		this.max = max;
		// The pattern uses DecimalFormat syntax, e.g. "0.0" renders 21.5 as "21.5". An invalid
		// pattern throws here, in the constructor.
		this.format = new DecimalFormat(format);

		backgroundPaint.setColor(BACKGROUND_COLOR);
		barPaint.setColor(BAR_COLOR);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// scaledDensity makes the text follow the user's font size setting, while the height uses
		// plain density.
		textPaint.setTextSize(14 * res.getDisplayMetrics().scaledDensity);
		// Tall enough for one line of text; the seek bar grows to this height.
		height = (int) (24 * res.getDisplayMetrics().density);
	}

	/**
	 * The value the current level stands for, e.g. level 6600 with min 5 and max 30 gives 21.5.
	 */
	private double getValue() {
		return min + (double) getLevel() * (max - min) / MAX_LEVEL;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		canvas.drawRect(b, backgroundPaint);
		// The fill ends at the same fraction of the width as the level is of 10000. For example,
		// level 2500 on a 400 px bar ends 100 px from the left.
		float right = b.left + (float) b.width() * getLevel() / MAX_LEVEL;
		canvas.drawRect(b.left, b.top, right, b.bottom, barPaint);

		if (showValue) {
			String text = format.format(getValue()) + unit;
			// ascent is negative, so subtracting the mean of descent and ascent moves the baseline
			// down until the middle of the text sits on the vertical centre.
			float y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, b.exactCenterX(), y, textPaint);
		}
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		backgroundPaint.setAlpha(alpha);
		barPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		backgroundPaint.setColorFilter(cf);
		barPaint.setColorFilter(cf);
		textPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because setAlpha can lower the alpha of every paint.
		return PixelFormat.TRANSLUCENT;
	}
}
