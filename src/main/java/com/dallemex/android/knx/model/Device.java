/*
 * Device rows belong to a project and optionally to a room, and they own group addresses through
 * the Device column of GroupAddresses. Static helpers load device lists for a project, a room, or
 * a scenario editor. Delete cascades through each group address before it removes the device.
 * Instances also carry an unsaved checkbox state through the ICheckboxValues methods, so the same
 * objects can back a selectable list.
 */
package com.dallemex.android.knx.model;

import android.content.Context;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Model class representing the devices in the local database. The mapping between class and database table is done via annotations.
 */
@Table(name = "Devices")
public class Device extends Model implements ICheckboxValues,
		Comparable<ICheckboxValues> {
	
	private static final String TAG = Device.class.getName();
	
    @Column(name = "Name")
    public String name;

    @Column(name = "Typ")
    public String typ;

    @Column(name = "Project")
    public Project project;

    @Column(name = "Room")
    public Room room;

    /**
     * The first call loads the addresses and keeps the list, so later additions or removals are
     * not seen by this instance until it is reloaded.
     */
    public List<GroupAddress> groupAddresses() {
    	if ( groupAddresses == null ) {
    		Log.d(TAG, "Device.groupAddresses() for Device: " + this.name);
    		groupAddresses = getMany(GroupAddress.class, "Device");
    	}
        return groupAddresses;
    }
    
    private List<GroupAddress> groupAddresses;

    public static void delete(Context context, long id) {
        Device d = Device.load(Device.class, id);

        // Each address goes through GroupAddress.delete, so its scenario and floor plan items are
        // removed too; the device row goes last.
        List<GroupAddress> addresses = d.groupAddresses();
        for (GroupAddress groupAddress : addresses) {
            GroupAddress.delete(context, groupAddress.getId());
        }

        d.delete();
    }

    public static List<Device> getAll(Context context, Project project) {
        return project.devices();
    }

    /**
     * Returns the project's devices that have no room or are in the given room; devices of other
     * rooms are left out.
     */
    public static List<Device> getAssignedAndUnassignedToRoom(Context context, Project project, Room room) {
        return new Select().from(Device.class).where("(Room is null or Room = ?) and Project = ?",
                new Object[]{room.getId(), project.getId()}).execute();
    }

    public static List<Device> getAllByRoom(Context context, Project project,
                                            Room selectedItem) {
        return selectedItem.devices();
    }

    /**
     * The result holds the project's devices that are in no scenario plus those in this scenario;
     * a device whose addresses appear only in other scenarios is excluded.
     */
    public static List<Device> getAssignedAndUnassignedToScenario(Context context, Project project, Scenario scenario) {
        // A device is in a scenario when one of its group addresses is an item of it.
        return new Select().from(Device.class).where("(not exists (select 1 from GroupAddresses g, ScenarioItems s"
                + " where g.Device = Devices.Id and s.GroupAddress = g.Id) or exists (select 1 from GroupAddresses g,"
                + " ScenarioItems s where g.Device = Devices.Id and s.GroupAddress = g.Id and s.Scenario = ?))"
                + " and Project = ?", new Object[]{scenario.getId(), project.getId()}).execute();
    }

    /**
     * Checkbox state for list screens; it is not a column, so reloading the row resets it to
     * false.
     */
    boolean checked = false;

    public static final int ROOM = 0;
    public static final int SCENARIO = 1;

    int what = ROOM;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean getChecked() {
        return checked;
    }

    @Override
    public boolean getInitChecked(int what) {
        // Only ROOM recomputes the state, and any non-null room counts as checked; for other
        // values the current checked value is returned unchanged.
        if (what == ROOM) checked = associatedToRoom();
        return getChecked();
    }

    private boolean associatedToRoom() {
        return (room != null);
    }

    @Override
    public void setChecked(boolean check) {
        checked = check;
    }

    @Override
    public int compareTo(ICheckboxValues another) {
        // Orders by database id; unsaved devices have no id and are rejected.
        if (getId() == null || another.getId() == null)
            throw new IllegalArgumentException();

        return getId().compareTo(another.getId());
    }

	@Override
	public String getStatusGA()
	{
		return null;
	}
}
