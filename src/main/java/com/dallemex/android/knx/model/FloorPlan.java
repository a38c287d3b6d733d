/*
 * Floor plan rows belong to a project and own FloorPlanItem rows through their FloorPlan column.
 * Delete removes those items first and then the plan itself. toString yields the name, so a plan
 * displays by its name.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Model class representing the floor plans in the local database. The mapping between class and database table is done via annotations.
 */
@Table(name = "FloorPlan")
public class FloorPlan extends Model {

    @Column(name = "Name")
    public String name;

    @Column(name = "Path")
    public String path;

    @Column(name = "Project")
    public Project project;

    /**
     * Queried fresh on each call, unlike the cached list in Device.
     */
    public List<FloorPlanItem> floorplanItems() {
        return getMany(FloorPlanItem.class, "FloorPlan");
    }

    public static void delete(Context context, long id) {
        FloorPlan r = FloorPlan.load(FloorPlan.class, id);

        List<FloorPlanItem> items = r.floorplanItems();
        for (FloorPlanItem floorplanItem : items) {
            floorplanItem.delete();
        }

        r.delete();
    }

    public static List<FloorPlan> getAll(Context context, Project project) {
        return project.floorplans();
    }

    @Override
    public String toString() {
        return name;
    }
}
