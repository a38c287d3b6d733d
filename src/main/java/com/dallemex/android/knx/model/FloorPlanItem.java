/*
 * Each row places one group address on one floor plan at the integer position posX, posY.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "FloorPlanItem")
public class FloorPlanItem extends Model {

    @Column(name = "FloorPlan")
    public FloorPlan floorplan;

    @Column(name = "GroupAddress")
    public GroupAddress groupAddress;

    @Column(name = "posX")
    public int posX;

    @Column(name = "posY")
    public int posY;

    public static void delete(Context context, long id) {
        // Deletes by id without loading the row first.
        delete(FloorPlanItem.class, id);
    }

    public static List<FloorPlanItem> getAll(Context context, FloorPlan floorplan) {
        // Returns the plan's items sorted by ascending row id.
        return new Select().from(FloorPlanItem.class).where("FloorPlan = ?", floorplan.getId()).orderBy("ID ASC").execute();
    }


}
