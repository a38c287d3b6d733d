/*
 * Project rows hold a name, internal and external IP and port strings, a tunnel mode flag and a
 * phone IP. Devices, rooms, scenarios, floor plans and imported addresses point to a project
 * through their Project column. addProject creates and saves a row in one step. Delete walks all
 * those children so that no row is left referring to a removed project.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Model class representing the projects in the local database. The mapping between class and database table is done via annotations.
 */
@SuppressWarnings("unused")
@Table(name = "Projects")
public class Project extends Model implements IListValues {

    @Column(name = "Name")
    public String name;

    @Column(name = "ip_internal")
    public String ipInternal;

    @Column(name = "port_internal")
    public String portInternal;

    @Column(name = "ip_external")
    public String ipExternal;

    @Column(name = "port_external")
    public String portExternal;

    @Column(name = "tunnelMode")
    public Boolean tunnelMode;

    @Column(name = "phoneIP")
    public String phoneIP;

    public List<Device> devices() {
        return getMany(Device.class, "Project");
    }

    public List<Room> rooms() {
        return getMany(Room.class, "Project");
    }

    public List<Scenario> scenarios() {
        return getMany(Scenario.class, "Project");
    }

    public List<FloorPlan> floorplans() {
        return getMany(FloorPlan.class, "Project");
    }

    public List<GroupAddressImport> groupaddressimport() {
        return getMany(GroupAddressImport.class, "Project");
    }

    /**
     * Saves at once, so the returned project already has an id; phoneIP is left unset.
     */
    public static Project addProject(Context context, String name, String ip_internal, String port_internal, String ip_external, String port_external, boolean tunnelMode) {
        Project project = new Project();
        project.name = name;
        project.ipInternal = ip_internal;
        project.portInternal = port_internal;

        project.ipExternal = ip_external;
        project.portExternal = port_external;

        project.tunnelMode = tunnelMode;
        project.save();

        return project;
    }

    public static void delete(Context context, long id) {
        // Deletes the devices with their group addresses, the scenarios, floor plans and imports,
        // then the rooms with a where clause on the Project column, then the project row itself.
        Project p = Project.load(Project.class, id);
        // Device.delete is used instead of a plain row delete, so group addresses and their
        // scenario and floor plan items go as well.
        for (Device d : p.devices()) {
            Device.delete(context, d.getId());
        }
        for (Scenario s : p.scenarios()) {
            Scenario.delete(context, s.getId());
        }
        for (FloorPlan f : p.floorplans()) {
            FloorPlan.delete(context, f.getId());
        }
        for (GroupAddressImport i : p.groupaddressimport()) {
            i.delete();
        }
        // By this point the project's devices are gone, so removing the rooms directly leaves no
        // device pointing at them.
        Room.delete(Room.class, "Project = " + id);
        Project.delete(Project.class, id);
    }

    public static List<Project> getAll(Context context) {
        // Projects are sorted by name as text.
        return new Select().from(Project.class).orderBy("Name ASC").execute();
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
