/*
 * Base class for the views that show one KNX group address for each datapoint type. Subclasses
 * build the view in addViewInternal or getViewInternal and report their type through getDPT. The
 * public wrappers catch any failure and log it, then either start a mail intent in debug mode or
 * show a toast on the UI thread. On a floor plan, addFloorPlanView places the view at absolute
 * coordinates and makes this object its touch listener. When moveable is set, onTouch can then
 * drag the view, and it writes each new position into the shared FloorPlanItem and saves it.
 */
package com.dallemex.android.knx.adapter.dpt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.model.FloorPlanItem;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.utils.ExceptionHelper;

public abstract class DptCommon implements View.OnTouchListener {
    private static final String TAG = DptCommon.class.getName();

    protected final LayoutInflater mInflater;
    protected final Context mContext;
    
    /**
     * Offset of the touch inside the view, recorded on ACTION_DOWN. During a move it is subtracted
     * from the raw screen coordinates, so the view does not jump to put its corner under the
     * finger.
     */
    private int localX = 0, localY = 0;

    /**
     * Set to 1 when a touch goes down. A move or a release puts it back to -1.
     */
    private int doClick = -1;

    /**
     * ACTION_MOVE repositions the view only when this is true.
     */
    private boolean moveable = false;

    private boolean floorplan = false;

    /**
     * Must be set before a drag starts. onTouch reads its group address and device name for the
     * status text and writes the dragged position into it.
     */
    private FloorPlanItem floorPlanItem = null;

    /**
     * Created on the first move and added to the dragged view's parent. Later drags only switch
     * its visibility.
     */
    private MyStatusView statusView = null;

    public DptCommon(LayoutInflater mInflater, Context mContext) {
        this.mInflater = mInflater;
        this.mContext = mContext;
    }

    /**
     * Returns null when getViewInternal throws, because the error is reported here instead of
     * being passed on.
     */
    public View getView(View convertView, final GroupAddress value) {
        View view = null;
        try {
            view = getViewInternal(convertView, value);
        } catch (final Exception e) {
            Log.e(TAG, "groupaddress: " + value, e);

            // In debug mode with a current activity, the exception goes into a mail intent.
            // Otherwise the user gets a long toast.
            if(KNXApplication.isDebugmode() && KNXApplication.getActivity() != null) {
                KNXApplication.getActivity().getApplicationContext()
                .startActivity(
                        ExceptionHelper.getInstance()
                        .createMailExceptionIntent(e,
                                "Error Initializing Groupaddress: " + value));
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                "Error Initializing Groupaddress: " + String.valueOf(value),
                                Toast.LENGTH_LONG).show();
                    }
                };
                // The toast is posted to the UI thread. Without a current activity nothing is
                // shown, and only the log entry remains.
                if (KNXApplication.getActivity() != null) {
                    KNXApplication.getActivity().runOnUiThread(r);
                }
            }
        }

        return view;
    }

    /**
     * Same error handling as getView, but the view that addViewInternal returns is not used.
     */
    public void addView(final GroupAddress value, ViewGroup parent) {
        try {
            addViewInternal(value, parent);
        } catch (final Exception e) {
            Log.e(TAG, "groupaddress: " + value, e);

            if(KNXApplication.isDebugmode() && KNXApplication.getActivity() != null) {
                KNXApplication.getActivity().getApplicationContext().startActivity(
                        ExceptionHelper.getInstance()
                        .createMailExceptionIntent(e,
                                "Error Initializing Groupaddress: " + value));
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                "Error Initializing Groupaddress: " + String.valueOf(value),
                                Toast.LENGTH_LONG).show();
                    }
                };
                if (KNXApplication.getActivity() != null) {
                    KNXApplication.getActivity().runOnUiThread(r);
                }
            }
        }
    }

    /**
     * The view's layout params are cast to AbsoluteLayout params, so the parent must supply them.
     * A failing cast, or a null view, ends up in the catch below.
     */
    public void addFloorPlanView(final GroupAddress value, ViewGroup parent, int x, int y) {
        try {
            View v = addViewInternal(value, parent);
            Log.d(TAG, "DPT: " + getDPT() + "; View: " + v);
            v.setTag(value.address);

            AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) v
            .getLayoutParams();
            // x and y are absolute pixel positions within the parent.
            layout.x = x;
            layout.y = y;
            v.setLayoutParams(layout);
            // From here on, touches on this view go through onTouch.
            v.setOnTouchListener(this);
        } catch (final Exception e) {
            Log.e(TAG, "groupaddress: " + value, e);
            
            if(KNXApplication.isDebugmode() && KNXApplication.getActivity() != null) {
                KNXApplication.getActivity().getApplicationContext().startActivity(
                        ExceptionHelper.getInstance()
                        .createMailExceptionIntent(e,
                                "Error Initializing Groupaddress: " + value));
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,
                                "Error Initializing Groupaddress: " + String.valueOf(value),
                                Toast.LENGTH_LONG).show();
                    }
                };
                if (KNXApplication.getActivity() != null) {
                    KNXApplication.getActivity().runOnUiThread(r);
                }
            }
        }
    }

    /**
     * Must create the view, add it to parent and return it. addFloorPlanView relies on the
     * returned view already carrying layout params from that parent.
     */
    public abstract View addViewInternal(final GroupAddress value, ViewGroup parent);

    public abstract View getViewInternal(View view, final GroupAddress value);

    public abstract String getDPT();

    @Override
	public boolean onTouch(View v, MotionEvent event) {
    	// The view's own handling runs first, so clicks still reach it. Its result is returned
    	// unless one of the branches below claims the event.
    	boolean result = v.onTouchEvent(event);
		try {
			AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) v
					.getLayoutParams();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				localX = (int) event.getX();
				localY = (int) event.getY();
				v.bringToFront();
				doClick = 1;
				// Returning true on down is what makes the framework deliver the following MOVE
				// and UP events to this listener.
				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && isMoveable()) {
	            // Raw coordinates are relative to the screen, and subtracting the down offset
	            // keeps the grab point under the finger. Example: grabbed 10 px from the left edge
	            // with the finger at raw x 200 gives layout.x 190.
	            layout.x = (int) event.getRawX() - localX;
	            // The y position also subtracts half the view height. Example: raw y 300, height
	            // 40 and grab offset 5 give 300 - 20 - 5 = 275.
	            layout.y = (int) event.getRawY() - (v.getHeight() / 2) - localY;
				v.setLayoutParams(layout);
				if (statusView == null) {
					statusView = new MyStatusView(mContext, floorPlanItem.groupAddress.address + "-" + floorPlanItem.groupAddress.device.name);
					((ViewGroup) v.getParent()).addView(statusView);
				} else {
					statusView.setVisibility(View.VISIBLE);
				}
				doClick = -1;
				// The item is saved on every move event, so the last position reached is stored
				// even if no UP follows.
				floorPlanItem.posX = layout.x;
				floorPlanItem.posY = layout.y;
				floorPlanItem.save();
				result = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (doClick == 1) {
					doClick = -1;
				}
				// Hides the label on release. The same view is shown again on the next drag.
				if (statusView != null) {
					statusView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		    // Errors are logged and, in debug mode, mailed. The touch result is still returned.
		    Log.e(TAG, e.getMessage(), e);
            if(KNXApplication.isDebugmode() && KNXApplication.getActivity() != null) {
                KNXApplication.getActivity().getApplicationContext().startActivity(
                        ExceptionHelper.getInstance()
                        .createMailExceptionIntent(e, "Error in onTouch()"));
            }
        }
		return result;
	}

	/**
	 * Label overlay that draws "Moving: " plus the text in bold white 20 px type at (5, 25),
	 * before the view's default drawing.
	 */
	class MyStatusView extends View {
		private final String text;

		public MyStatusView(Context context, String text) {
			super(context);
			this.text = text;
		}

		@Override
		public void draw(Canvas canvas) {
			Paint paint = new Paint();
			paint.setARGB(255, 255, 255, 255);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(20);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText("Moving: " + text, 5, 25, paint);
			super.draw(canvas);
		}
	}

    /**
     * Sends a short pulse: on now, off 1000 ms later. The off is posted, so the calling (UI)
     * thread is not held.
     */
    protected void sendPulse(final String address) {
        KNXApplication.switchLight(address, true);
        // A Handler built without arguments binds to the calling thread's looper, so this must run
        // on a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                KNXApplication.switchLight(address, false);
            }
        }, 1000);
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public FloorPlanItem getFloorPlanItem() {
        return floorPlanItem;
    }

    public void setFloorPlanItem(FloorPlanItem floorPlanItem) {
        this.floorPlanItem = floorPlanItem;
    }

    public boolean isFloorplan() {
        return floorplan;
    }

    public void setFloorplan(boolean floorplan) {
        this.floorplan = floorplan;
    }
    
}
