/*
 * Lays out one floor plan item's buttons in a horizontal row and turns a finger movement beyond
 * the system touch slop into a drag of the whole item. onInterceptTouchEvent sees every event
 * before the buttons do. Once it takes the gesture, the listener kept by setOnTouchListener
 * receives a made-up down at the grab point, then this move, then the later events through the
 * view's own dispatch.
 */
package com.dallemex.android.knx.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds the buttons of one floor plan item side by side. It sets no layout params of its own, so
 * the parent it is added to gives it its own kind (on the floor plan AbsoluteLayout.LayoutParams,
 * which carry the item's position).
 */
public class FloorPlanItemView extends LinearLayout {

	private final int touchSlop;

	private OnTouchListener touchListener;

	/**
	 * Where the finger went down on a button, in this view's coordinates.
	 */
	private float downX, downY;

	public FloorPlanItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// Scaled touch slop is in pixels, the same unit as the event coordinates it is compared
		// with.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Kept so that a drag taken from the buttons can be handed to it.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		touchListener = l;
	}

	/**
	 * The buttons fill this view and take every touch. A touch that moves past the touch slop is
	 * a drag of the whole item, so it is taken from the buttons (they get a cancel) and the rest of
	 * the gesture goes to the touch listener. The listener never saw the down, so it is given one
	 * at the remembered point (the grab point) together with this move. Taps and long presses stay
	 * with the buttons.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
			if (touchListener != null) {
				MotionEvent down = MotionEvent.obtain(ev.getDownTime(), ev.getDownTime(),
						MotionEvent.ACTION_DOWN, downX, downY, ev.getMetaState());
				touchListener.onTouch(this, down);
				// The made-up event came from MotionEvent.obtain, so it goes back to the pool once
				// the listener returns.
				down.recycle();
				touchListener.onTouch(this, ev);
			}
			// Even with no listener set the gesture is still taken, so the buttons get a cancel
			// and no click.
			return true;
		}
		return false;
	}

}
