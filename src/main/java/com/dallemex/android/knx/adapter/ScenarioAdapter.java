/*
 * Feeds the scenario list to the action bar spinner using ActionBarSherlock layouts, one for the
 * closed spinner and one for the dropdown rows. ArrayAdapter keeps the passed list itself, so its
 * contents are what the spinner shows.
 */
package com.dallemex.android.knx.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Scenario;

import java.util.List;

/**
 * The action bar's scenario dropdown. Each entry shows its scenario's toString, which is the name.
 */
public class ScenarioAdapter extends ArrayAdapter<Scenario> {

    public ScenarioAdapter(Context context, List<Scenario> scenarios) {
        super(context, R.layout.sherlock_spinner_item, scenarios);
        setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
    }

    /**
     * The scenario's id, or -1 for the unsaved placeholder, which has none.
     */
    @Override
    public long getItemId(int position) {
        Long id = getItem(position).getId();
        // A null id would throw when unboxed, so it is mapped to -1 first.
        return id == null ? -1 : id;
    }
}
