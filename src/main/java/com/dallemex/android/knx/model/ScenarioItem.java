/*
 * Each row stores a value for one group address within one scenario, under its own name.
 * Device.getAssignedAndUnassignedToScenario and GroupAddress.delete both reach this table through
 * those two columns.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ScenarioItems")
public class ScenarioItem extends Model implements IListValues {

    @Column(name = "Scenario")
    public Scenario scenario;

    @Column(name = "Name")
    public String name;

    @Column(name = "GroupAddress")
    public GroupAddress groupAddress;

    @Column(name = "value")
    public String value;

    public static void delete(Context context, long id) {
        // Deletes by id without loading the row first.
        delete(ScenarioItem.class, id);
    }

    public static List<ScenarioItem> getAll(Context context, Scenario scenario) {
        // Returns the scenario's items by ascending row id.
        return new Select().from(ScenarioItem.class).where("Scenario = ?", scenario.getId()).orderBy("ID ASC").execute();
    }

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getStatusGA()
	{
		return null;
	}


}
