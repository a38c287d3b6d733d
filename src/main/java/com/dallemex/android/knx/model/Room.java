/*
 * Room rows belong to a project, and devices refer to them through their Room column. Delete
 * detaches those devices before it removes the room row. getName and toString both return the
 * name.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * Model class representing the rooms in the local database. The mapping between class and database table is done via annotations.
 */
@SuppressWarnings("unused")
@Table(name = "Rooms")
public class Room extends Model implements IListValues {

    @Column(name = "Name")
    public String name;

    @Column(name = "Project")
    public Project project;

    public List<Device> devices() {
        return getMany(Device.class, "Room");
    }

    public static void delete(Context context, long id) {
        Room r = Room.load(Room.class, id);

        // The query also returns devices without a room; for those, setting null changes nothing,
        // but they are saved again. Clearing rooms before the delete means no device is left
        // referring to a removed room.
        List<Device> assignedAndUnassignedToRoom = Device.getAssignedAndUnassignedToRoom(context, r.project, r);
        for (Device device : assignedAndUnassignedToRoom) {
            device.room = null;
            device.save();
        }

        r.delete();
    }

    public static List<Room> getAll(Context context, Project project) {
        return project.rooms();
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
