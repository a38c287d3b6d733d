/*
 * Scenario rows belong to a project and own ScenarioItem rows through their Scenario column.
 * Delete removes every item before the scenario itself, so no item is left referring to a missing
 * scenario. getAll reads the project's scenarios, and toString gives the name for display.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Model class representing the scenarios in the local database. The mapping between class and database table is done via annotations.
 */
@SuppressWarnings("unused")
@Table(name = "Scenarios")
public class Scenario extends Model implements IListValues {

    @Column(name = "Name")
    public String name;

    @Column(name = "Project")
    public Project project;

    public List<ScenarioItem> scenarioItems() {
        return getMany(ScenarioItem.class, "Scenario");
    }

    public static void delete(Context context, long id) {
        Scenario r = Scenario.load(Scenario.class, id);

        List<ScenarioItem> items = r.scenarioItems();
        for (ScenarioItem scenarioItem : items) {
            scenarioItem.delete();
        }

        r.delete();
    }

    public static List<Scenario> getAll(Context context, Project project) {
        return project.scenarios();
    }

	@Override
	public String getName()
	{
		return name;
	}

    @Override
    public String toString()
    {
        return name;
    }

	@Override
	public String getStatusGA()
	{
		return null;
	}

}
