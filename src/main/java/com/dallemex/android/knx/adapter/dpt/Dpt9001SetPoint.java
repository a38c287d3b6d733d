/*
 * Lets the user set a temperature set point between 5 and 30 degrees through a seek bar whose
 * progress runs from 0 to 100, in a list row or a floor-plan item. The stored value is parsed as a
 * float and mapped to progress with setPointToProgress. On release, the progress is mapped back to
 * degrees and sent with KNXApplication.setFloatValue to the group address. The model's value is
 * not updated by these listeners.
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

public class Dpt9001SetPoint extends DptCommon {

    private final AnimSeekBarDrawable animSeekBar;

    /**
     * These bound the set-point range in degrees; the 0 to 100 progress scale spans 25 degrees, so
     * each step is 0.25 degrees.
     */
    private static final int MAX_VALUE = 30;
    private static final int MIN_VALUE = 5;

    public Dpt9001SetPoint(LayoutInflater mInflater, Context mContext) {
        super(mInflater, mContext);
        animSeekBar = new AnimSeekBarDrawable(mContext.getResources(), true,
                "\u00B0", MIN_VALUE, MAX_VALUE, "###.#");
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

        if (value != null && value.getValue() != null) {

            // Float.parseFloat throws on a non-numeric value, and unlike the floor-plan path
            // nothing catches it here. A null value leaves the previous progress in place.
            float setPoint = Float.parseFloat(value.getValue());
            int progress = setPointToProgress(setPoint);

            holder.dimmSeekBar.setProgress(progress);
            holder.dimmSeekBar.refreshDrawableState();
        }

        holder.dimmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Converts progress back to degrees as 5 + 0.25 × progress, e.g. 66 gives 21.5.
                // The cast to double keeps 25 / 100 from becoming integer 0.
                double diff = (double) (MAX_VALUE - MIN_VALUE) / 100;
                diff = diff * seekBar.getProgress() + MIN_VALUE;

                KNXApplication.setFloatValue(value.address, (float) diff);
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

    // Maps a set point in degrees to seek bar progress on a 0-100 scale.
    public static int setPointToProgress(float setPoint) {
        // Computes (setPoint − 5) / 25 × 100 and truncates toward zero. For example, 21.5 gives
        // 66, while 21.4 gives 65.6 and so 65, which maps back to 21.25. Values outside 5 to 30
        // give results outside 0 to 100, such as −20 for 0 degrees, which the seek bar's
        // setProgress clamps to its range.
        double calc = ((setPoint - MIN_VALUE) / (MAX_VALUE - MIN_VALUE)) * 100;
        int progress = (int) calc;
        return progress;
    }

    /*
     * Add a seek bar for the temperature set point.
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

        // As in the dimmer handler, a floor plan narrows the bar to a fifth of the screen width
        // and needs mContext to be a FragmentActivity.
        if (isFloorplan()) {
            DisplayMetrics m = new DisplayMetrics();
            ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay()
                    .getMetrics(m);

            ViewGroup.LayoutParams lp = dimmSeekBar.getLayoutParams();
            lp.width = m.widthPixels / 5;

            dimmSeekBar.setLayoutParams(lp);
        }

        // Null or unparseable values are swallowed here, leaving the bar at its inflated position.
        try {

            float setPoint = Float.parseFloat(value.getValue());
            int progress = setPointToProgress(setPoint);

            dimmSeekBar.setProgress(progress);
            dimmSeekBar.refreshDrawableState();

        } catch (Exception e) {
        }

        dimmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isMoveable()) {
                    double diff = (double) (MAX_VALUE - MIN_VALUE) / 100;
                    diff = diff * seekBar.getProgress() + MIN_VALUE;

                    KNXApplication.setFloatValue(value.address, (float) diff);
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
        // The suffix makes this code differ from the "9.001" of Dpt9001Status, so the set-point
        // handler and the read-only temperature handler have separate codes.
        return "9.001A";
    }

    class ViewHolder {
        SeekBar dimmSeekBar;
        TextView text;
    }

}
