/*
 * Saves small project trees through the ActiveAndroid models and checks what comes back from
 * loads, queries and cascading deletes, running under Robolectric. The first test builds two
 * projects and a room with its devices, group addresses and scenarios, then checks field
 * read-back, parent-to-child lists, lookup by address, project order and the per-scenario device
 * query. The second test attaches scenario items, floor plan items and an import row to one
 * address chain. It then deletes a room, an address, a device and the project, and checks that no
 * dependent row survives. The helpers always set the parent links before save, so each row is
 * stored with its foreign keys.
 */
package com.dallemex.android.knx.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.dallemex.android.knx.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersistenceTest extends TestSupport {
    /**
     * Application context from Robolectric, handed to the static model queries and to addProject.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void projectTreeIsReadBackAndQueriedByAddressAndName() {
        // Tunnel mode is false here and is read back as Boolean.FALSE below; the port argument
        // comes back in portInternal.
        Project p = Project.addProject(ctx, "Home", "127.0.0.1", "3700", "", "", false);
        // Saved second, yet the getAll check below expects it first, so getAll does not return
        // rows in insertion order.
        Project.addProject(ctx, "Attic", "10.0.0.1", "3671", "", "", true);
        Room hall = room(p, "Hall");
        Device lamp = device(p, hall, "Lamp");
        // A device with no room still counts in back.devices() (Lamp and Loose give 2) but not in
        // the room's list.
        device(p, null, "Loose");
        GroupAddress ga = address(lamp, "1/1/1", "1/1/2");
        // Device-less address with address and status both 1/1/2. getByAddress("1/1/2") must
        // return only ga, whose status (not address) is 1/1/2, so this row must be skipped.
        address(null, "1/1/2", "1/1/2");

        Project back = Project.load(Project.class, p.getId());
        assertEquals(Boolean.FALSE, back.tunnelMode);
        assertEquals("3700", back.portInternal);
        assertEquals(2, back.devices().size());
        assertEquals("Hall", back.rooms().get(0).name);
        Device lampBack = back.rooms().get(0).devices().get(0);
        assertEquals("Lamp", lampBack.name);
        GroupAddress gaBack = lampBack.groupAddresses().get(0);
        // One joined string checks status, DPT, read flag and the address to device to room link
        // in a single assertion.
        assertEquals("1/1/2 1.001 true Hall", gaBack.addressStatus + " " + gaBack.dpt + " " + gaBack.readStatus
                + " " + gaBack.device.room.name);
        List<GroupAddress> byStatus = GroupAddress.getByAddress(ctx, "1/1/2");
        assertEquals(1, byStatus.size());
        assertEquals(ga.getId(), byStatus.get(0).getId());
        assertEquals(Arrays.asList("Attic", "Home"), Arrays.asList(Project.getAll(ctx).get(0).name,
                Project.getAll(ctx).get(1).name));

        Scenario evening = new Scenario();
        evening.project = p;
        evening.save();
        Scenario night = new Scenario();
        night.project = p;
        night.save();
        // Lamp, Loose and Fan now exist; Fan's address is linked only to night, so evening is
        // expected to give 2 devices and night 3.
        Device fan = device(p, null, "Fan");
        ScenarioItem item = new ScenarioItem();
        item.scenario = night;
        item.groupAddress = address(fan, "1/1/4", null);
        item.save();
        assertEquals(2, Device.getAssignedAndUnassignedToScenario(ctx, p, evening).size());
        assertEquals(3, Device.getAssignedAndUnassignedToScenario(ctx, p, night).size());
    }

    @Test
    public void deletingRoomAddressDeviceOrProjectLeavesNoRowPointingAtIt() {
        Project p = Project.addProject(ctx, "Home", "127.0.0.1", "3700", "", "", true);
        Room hall = room(p, "Hall");
        Device lamp = device(p, hall, "Lamp");
        GroupAddress ga = address(lamp, "1/1/1", "1/1/1");
        Scenario s = new Scenario();
        s.name = "Evening";
        s.project = p;
        s.save();
        ScenarioItem si = new ScenarioItem();
        si.scenario = s;
        si.groupAddress = ga;
        si.value = "1";
        si.save();
        FloorPlan f = new FloorPlan();
        f.name = "Ground";
        f.path = "/plan.png";
        f.project = p;
        f.save();
        FloorPlanItem fi = new FloorPlanItem();
        fi.floorplan = f;
        fi.groupAddress = ga;
        fi.save();

        // Deleting the room must not delete its device, only clear the device's room link.
        Room.delete(ctx, hall.getId());
        assertNull(Room.load(Room.class, hall.getId()));
        assertNull(Device.load(Device.class, lamp.getId()).room);
        // Deleting the address must also remove the scenario item and floor plan item that point
        // to it.
        GroupAddress.delete(ctx, ga.getId());
        assertNull(GroupAddress.load(GroupAddress.class, ga.getId()));
        assertTrue(s.scenarioItems().isEmpty());
        assertTrue(f.floorplanItems().isEmpty());

        // New references through a second address check that Device.delete cascades via the
        // device's addresses down to the items.
        GroupAddress other = address(lamp, "1/1/3", "1/1/3");
        si = new ScenarioItem();
        si.scenario = s;
        si.groupAddress = other;
        si.save();
        fi = new FloorPlanItem();
        fi.floorplan = f;
        fi.groupAddress = other;
        fi.save();
        Device.delete(ctx, lamp.getId());
        assertTrue(s.scenarioItems().isEmpty());
        assertTrue(f.floorplanItems().isEmpty());
        // Adds a device with an address and an import row so the project delete below has every
        // dependent table to clear.
        address(device(p, null, "Fan"), "1/1/4", null);
        GroupAddressImport gi = new GroupAddressImport();
        gi.project = p;
        gi.save();
        Project.delete(ctx, p.getId());
        // Room is left out because the hall row was already deleted above.
        for (Class<? extends Model> t : Arrays.asList(Device.class, GroupAddress.class, Scenario.class,
                ScenarioItem.class, FloorPlan.class, FloorPlanItem.class, GroupAddressImport.class)) {
            assertTrue(t.getName(), new Select().from(t).execute().isEmpty());
        }
    }

    private static Room room(Project p, String name) {
        Room r = new Room();
        r.name = name;
        r.project = p;
        r.save();
        return r;
    }

    private static Device device(Project p, Room r, String name) {
        Device d = new Device();
        d.name = name;
        d.project = p;
        d.room = r;
        d.save();
        return d;
    }

    /**
     * Every address gets DPT 1.001 and readStatus true; a null device gives an address that
     * belongs to no device.
     */
    private static GroupAddress address(Device d, String address, String status) {
        GroupAddress g = new GroupAddress();
        g.address = address;
        g.addressStatus = status;
        g.dpt = "1.001";
        g.readStatus = true;
        g.device = d;
        g.save();
        return g;
    }
}
