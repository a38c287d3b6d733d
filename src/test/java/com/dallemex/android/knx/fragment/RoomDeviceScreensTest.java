/*
 * Drives room, device and group-address editing through RoomActivity and DeviceActivity in both
 * phone and tablet layouts, checking both the stored model and what the lists show. The phone
 * layout uses an expandable list and the tablet layout uses separate list fragments. Each test
 * starts from the fresh project made in createProject, and helpers save rooms, devices (optionally
 * with one address per DPTS entry) and imports. open() commits the layout preference before
 * building the screen. The view helpers idle the main looper before fragment lookups and after
 * clicks, and menu() long-presses a row and reads its context menu from the latest dialog.
 */
package com.dallemex.android.knx.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.TestSupport;
import com.dallemex.android.knx.activity.DeviceActivity;
import com.dallemex.android.knx.activity.RoomActivity;
import com.dallemex.android.knx.adapter.DptSpinnerEntry;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.GroupAddressImport;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 (rooms) and 8 (devices, group addresses) through the screens, in both layouts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h1400dp")
public class RoomDeviceScreensTest extends TestSupport {

    /**
     * Twelve types; device() gives a device one address per entry, and the tablet test expects
     * spinner positions 0 to 11 to hold exactly this set.
     */
    private static final String[] DPTS = { "1.001", "1.001A", "1.001B", "1.001C", "1.001D", "1.001E",
            "1.002", "1.008", "5.001", "9.001", "9.001A", "20.102" };

    /**
     * Recreated before each test by createProject.
     */
    private Project project;

    @Before
    public void createProject() {
        project = Project.addProject(null, "Home", "127.0.0.1", "3700", "", "", true);
    }

    @After
    public void noRowFailed() {
        // DptCommon reports a row or control it could not build with a toast only
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void roomsThroughThePhoneScreens() {
        // Lamp gets one address per type and Fan gets none; neither has a room yet.
        Device lamp = device("Lamp", null, true);
        Device fan = device("Fan", null, false);
        RoomActivity a = open(RoomActivity.class, "room_ui_mode", "PHONE");
        ExpandableListView list = (ExpandableListView) a.findViewById(android.R.id.list);

        shadowOf(a).clickMenuItem(R.id.room_add);
        View v = dialog(a, "dialog_room_edit");
        type(v, R.id.txtRoomName, "Living");
        click(v, R.id.okButton);
        // row(list, 0) is the room's group row.
        assertEquals("Living", text(row(list, 0), R.id.name));

        menu(row(list, 0), R.id.edit);
        v = dialog(a, "dialog_room_edit");
        assertEquals("Living", text(v, R.id.txtRoomName));
        type(v, R.id.txtRoomName, "Lounge");
        click(v, R.id.okButton);
        assertEquals(1, project.rooms().size());
        Room room = project.rooms().get(0);
        assertEquals("Lounge", room.name);
        assertEquals("Lounge", text(row(list, 0), R.id.name));

        // Assign lists the devices, and ticking Lamp alone must put only Lamp in the room.
        menu(row(list, 0), R.id.assign);
        v = dialog(a, "dialog_room_assign");
        box((ListView) v.findViewById(R.id.checkboxifiedlist), "Lamp").performClick();
        click(v, R.id.okButton);
        assertEquals(room.getId(), reload(lamp).room.getId());
        assertNull(reload(fan).room);

        // Expanded, the list shows the room and its one device, so there are exactly two visible
        // rows.
        list.expandGroup(0);
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals("Lamp", text(row(list, 1), R.id.devicename));
        assertControls(row(list, 1));

        // One address is marked as holding 1 and not dirty; refresh must set every address of the
        // device back to "0" and mark it dirty.
        GroupAddress g = reload(lamp).groupAddresses().get(0);
        g.value = "1";
        g.dirty = false;
        g.save();
        shadowOf(a).clickMenuItem(R.id.refresh);
        idle();
        for (GroupAddress each : reload(lamp).groupAddresses()) {
            assertEquals("0", each.value);
            assertTrue(each.dirty);
        }

        // Deleting the room after confirming also clears the device's room and empties the list.
        menu(row(list, 0), R.id.delete);
        positive(a, "delete_room_decision");
        assertTrue(project.rooms().isEmpty());
        assertEquals(0, list.getChildCount());
        assertNull(reload(lamp).room);
    }

    @Test
    public void roomAssignPutsCheckedDevicesInTheRoomAndTakesUncheckedOnesOut() {
        // Kitchen holds A and Hall holds C, while B has no room; only A has addresses.
        Room kitchen = room("Kitchen");
        Room hall = room("Hall");
        Device a = device("A", kitchen, true);
        Device b = device("B", null, false);
        Device c = device("C", hall, false);
        RoomActivity act = open(RoomActivity.class, "room_ui_mode", "TABLET");
        // In the tablet layout, rooms and devices live in separate list fragments, each found by
        // its tag.
        ListView rooms = list(act, "fragment_room_list");
        assertEquals("Kitchen", text(rooms.getChildAt(0), R.id.name));

        // Selecting Kitchen lists its one device, A.
        shadowOf(rooms).performItemClick(0);
        idle();
        ListView devices = list(act, "fragment_device_list");
        assertEquals(1, devices.getChildCount());
        assertControls(devices.getChildAt(0));

        menu(rooms.getChildAt(0), R.id.assign);
        View v = dialog(act, "dialog_room_assign");
        ListView boxes = (ListView) v.findViewById(R.id.checkboxifiedlist);
        // Only two boxes: A from this room and B without a room; C, which is in Hall, is not
        // offered.
        assertEquals(2, boxes.getChildCount());
        assertTrue(box(boxes, "A").isChecked());
        assertFalse(box(boxes, "B").isChecked());
        // Unticking A and ticking B must move A out and B in, leaving C untouched.
        box(boxes, "A").performClick();
        box(boxes, "B").performClick();
        click(v, R.id.okButton);

        assertNull(reload(a).room);
        assertEquals(kitchen.getId(), reload(b).room.getId());
        assertEquals(hall.getId(), reload(c).room.getId());
        devices = list(act, "fragment_device_list");
        assertEquals(1, devices.getChildCount());
        assertEquals("B", text(devices.getChildAt(0), R.id.devicename));

        // Deleting Kitchen leaves Hall and frees B.
        menu(rooms.getChildAt(0), R.id.delete);
        positive(act, "delete_room_decision");
        assertEquals(1, project.rooms().size());
        assertNull(reload(b).room);
    }

    @Test
    public void devicesAndGroupAddressesThroughTheTabletScreens() {
        Room kitchen = room("Kitchen");
        Room hall = room("Hall");
        // Two import entries; position 1 of the import spinner is expected to fill in 1/3/1
        // further down.
        addImport("1/1/1", "Switch");
        addImport("1/3/1", "Temperature");
        DeviceActivity a = open(DeviceActivity.class, "device_ui_mode", "TABLET");

        shadowOf(a).clickMenuItem(R.id.device_add);
        View v = dialog(a, "dialog_device_edit");
        type(v, R.id.txtDeviceName, "Lamp");
        type(v, R.id.txtDeviceTyp, "Dimmer");
        click(v, R.id.okButton);
        ListView devices = list(a, "fragment_device_list");
        assertEquals("Lamp", text(devices.getChildAt(0), R.id.name));

        menu(devices.getChildAt(0), R.id.edit);
        v = dialog(a, "dialog_device_edit");
        assertEquals("Dimmer", text(v, R.id.txtDeviceTyp));
        type(v, R.id.txtDeviceName, "Light");
        click(v, R.id.okButton);
        assertEquals(1, project.devices().size());
        Device d = project.devices().get(0);
        assertEquals("Light", d.name);

        // Adds one address per spinner position with address 1/1/i, status 1/2/i and flags derived
        // from i: i=6 gives true, true, true, and i=4 gives true, false, false.
        HashSet<String> chosen = new HashSet<String>();
        for (int i = 0; i < DPTS.length; i++) {
            menu(devices.getChildAt(0), R.id.groupaddress_add);
            v = dialog(a, "fragment_groupaddress_edit");
            type(v, R.id.txtGroupAddress, "1/1/" + i);
            type(v, R.id.txtGroupAddressStatus, "1/2/" + i);
            Spinner dpt = (Spinner) v.findViewById(R.id.txtGroupAddressDpt);
            dpt.setSelection(i);
            chosen.add(((DptSpinnerEntry) dpt.getItemAtPosition(i)).getId());
            flags(v, i % 2 == 0, i % 3 == 0, i % 4 != 0);
            click(v, R.id.okButton);
        }
        // The positions used must cover exactly the DPTS set.
        assertEquals(new HashSet<String>(Arrays.asList(DPTS)), chosen);
        List<GroupAddress> gas = GroupAddress.getAll(null, d);
        assertEquals(DPTS.length, gas.size());
        for (GroupAddress g : gas) {
            // substring(4) drops the "1/1/" prefix to recover the index the flags came from;
            // "1/1/10" gives 10.
            int i = Integer.parseInt(g.address.substring(4));
            assertEquals("1/2/" + i, g.addressStatus);
            assertFlags(g, i % 2 == 0, i % 3 == 0, i % 4 != 0);
        }
        ListView addresses = list(a, "fragment_groupaddress_list");
        assertEquals(DPTS.length, addresses.getChildCount());

        // Choosing an import fills the address field, and cancel must save nothing.
        menu(devices.getChildAt(0), R.id.groupaddress_add);
        v = dialog(a, "fragment_groupaddress_edit");
        ((Spinner) v.findViewById(R.id.txtGroupAddressImport)).setSelection(1);
        idle();
        assertEquals("1/3/1", text(v, R.id.txtGroupAddress));
        click(v, R.id.cancelButton);
        assertEquals(DPTS.length, GroupAddress.getAll(null, d).size());

        // Row 0 of the address list must open the same address as the first entry from getAll.
        GroupAddress first = gas.get(0);
        shadowOf(addresses).performItemClick(0);
        idle();
        v = dialog(a, "fragment_groupaddress_edit");
        assertEquals(first.address, text(v, R.id.txtGroupAddress));
        type(v, R.id.txtGroupAddress, "2/1/1");
        click(v, R.id.okButton);
        GroupAddress edited = GroupAddress.load(GroupAddress.class, first.getId());
        assertEquals("2/1/1", edited.address);
        // Changing only the address must keep its type, its status address and all three flags.
        assertEquals(first.dpt, edited.dpt);
        assertEquals(first.addressStatus, edited.addressStatus);
        assertFlags(edited, first.onHome, first.mainAddress, first.readStatus);

        addresses = list(a, "fragment_groupaddress_list");
        // In the tablet layout, an address row's context menu offers nothing but delete.
        assertEquals(Arrays.asList(R.id.delete), menu(addresses.getChildAt(0), R.id.delete));
        positive(a, "delete_groupaddress_decision");
        assertEquals(DPTS.length - 1, GroupAddress.getAll(null, d).size());

        // The assign dialog is a plain list: Hall at position 1 with OK is stored, while position
        // 0 with Cancel changes nothing.
        menu(devices.getChildAt(0), R.id.assign);
        choose(a, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(hall.getId(), reload(d).room.getId());
        menu(devices.getChildAt(0), R.id.assign);
        choose(a, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(hall.getId(), reload(d).room.getId());

        shadowOf(a).clickMenuItem(R.id.refresh);
        idle();
        for (GroupAddress g : GroupAddress.getAll(null, d)) {
            assertEquals("0", g.value);
        }

        // Deleting the device also deletes its group addresses.
        menu(devices.getChildAt(0), R.id.delete);
        positive(a, "delete_device_decision");
        assertTrue(project.devices().isEmpty());
        assertTrue(GroupAddress.getAll(null, d).isEmpty());
        assertEquals(0, list(a, "fragment_device_list").getChildCount());
    }

    @Test
    public void phoneDeviceListShowsEveryTypeAndAChildRowOffersOnlyAddressActions() {
        Device d = device("Lamp", room("Kitchen"), true);
        DeviceActivity a = open(DeviceActivity.class, "device_ui_mode", "PHONE");
        ExpandableListView list = (ExpandableListView) a.findViewById(android.R.id.list);
        assertEquals("Lamp, Kitchen", text(row(list, 0), R.id.name));
        // The blinds address loses its status address, so its row must still build without one.
        GroupAddress blinds = d.groupAddresses().get(Arrays.asList(DPTS).indexOf("1.008"));
        blinds.addressStatus = null;
        blinds.save();
        // The italic typeface is applied through the one-key update before expanding, so the rows
        // are built with it; a row that fails to build would raise the toast the @After check
        // rejects.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("textview_normal_typeface", String.valueOf(Typeface.ITALIC)).commit();
        KNXApplication.updateViewsFromPreferences(prefs, "textview_normal_typeface");
        list.expandGroup(0);
        idle();
        // The group row plus one child row per address.
        assertEquals(1 + DPTS.length, list.getChildCount());

        // A pick of 0 only reads the group row's menu and then dismisses it.
        assertEquals(Arrays.asList(R.id.edit, R.id.delete, R.id.assign, R.id.groupaddress_add),
                menu(row(list, 0), 0));
        // k indexes 9.001A both in DPTS and in the device's addresses, which are expected in the
        // order device() saved them; its child row sits at flat position 1 + k.
        int k = Arrays.asList(DPTS).indexOf("9.001A");
        GroupAddress g = d.groupAddresses().get(k);
        assertEquals(Arrays.asList(R.id.edit, R.id.delete), menu(row(list, 1 + k), R.id.edit));
        // The phone layout tags the address edit dialog differently from the tablet layout.
        View v = dialog(a, "dialog_groupaddress_edit");
        assertEquals(g.address, text(v, R.id.txtGroupAddress));
        type(v, R.id.txtGroupAddress, "3/1/1");
        click(v, R.id.okButton);
        GroupAddress edited = GroupAddress.load(GroupAddress.class, g.getId());
        assertEquals("3/1/1", edited.address);
        assertEquals("9.001A", edited.dpt);
        // The flags stay as device() saved them: onHome true and the other two false.
        assertFlags(edited, true, false, false);

        // Expanded again so that the child row exists for the delete.
        list.expandGroup(0);
        idle();
        menu(row(list, 1 + k), R.id.delete);
        positive(a, "delete_groupaddress_decision");
        assertNull(GroupAddress.load(GroupAddress.class, g.getId()));
        assertEquals(1, project.devices().size());
    }

    /**
     * The layout preference is committed before the screen is built, so the screen's creation
     * reads the chosen mode.
     */
    private <T extends FragmentActivity> T open(Class<T> type, String key, String mode) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, mode).commit();
        return started(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("ProjectId", project.getId()));
    }

    private Room room(String name) {
        Room r = new Room();
        r.name = name;
        r.project = project;
        r.save();
        return r;
    }

    /**
     * With everyDpt, saves one address per DPTS entry: address 1/1/i, status 1/2/i, onHome true
     * and the other flags false.
     */
    private Device device(String name, Room room, boolean everyDpt) {
        Device d = new Device();
        d.name = name;
        d.project = project;
        d.room = room;
        d.save();
        for (int i = 0; everyDpt && i < DPTS.length; i++) {
            GroupAddress g = new GroupAddress();
            g.address = "1/1/" + i;
            g.addressStatus = "1/2/" + i;
            g.dpt = DPTS[i];
            g.onHome = true;
            g.mainAddress = false;
            g.readStatus = false;
            g.device = d;
            g.save();
        }
        return d;
    }

    private void addImport(String address, String name) {
        GroupAddressImport i = new GroupAddressImport();
        i.address = address;
        i.name = name;
        i.project = project;
        i.save();
    }

    /**
     * Reads the device fresh from storage, because the screens change the stored row and not this
     * object.
     */
    private static Device reload(Device d) {
        return Device.load(Device.class, d.getId());
    }

    /**
     * Turns a flat list position into an index among the visible child views; a position that is
     * off screen gives null.
     */
    private static View row(ExpandableListView list, int flatPosition) {
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    /**
     * Idles first so that the fragment's view exists, then takes the list inside it by
     * android.R.id.list.
     */
    private static ListView list(FragmentActivity a, String tag) {
        idle();
        return (ListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(android.R.id.list);
    }

    /**
     * Returns the fragment's content view rather than a Dialog, so fields are looked up with
     * findViewById on it.
     */
    private static View dialog(FragmentActivity a, String tag) {
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Confirms a SimpleDecisionDialogFragment by its positive button, idling before and after so
     * the dialog exists and its effect has run.
     */
    private static void positive(FragmentActivity a, String tag) {
        idle();
        AlertDialog d = (AlertDialog) ((SimpleDecisionDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a room in the device's assign dialog, then presses the given button. */
    private static void choose(FragmentActivity a, int position, int button) {
        // Idles first so that the assign dialog's fragment has been added.
        idle();
        AlertDialog d = (AlertDialog) ((DeviceAssignDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("dialog_device_assign")).getDialog();
        shadowOf(d.getListView()).performItemClick(position);
        d.getButton(button).performClick();
        idle();
    }

    /** Long-presses a row, returns the ids its context menu offers and picks pick (0: none). */
    private static List<Integer> menu(View row, int pick) {
        assertTrue(row.performLongClick());
        // The context menu shows as the latest dialog, and its adapter items are MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        }
        if (pick != 0) {
            // pick must be one of the offered ids, because the click goes to its position in the
            // list.
            shadowOf(items).performItemClick(ids.indexOf(pick));
        } else {
            ShadowDialog.getLatestDialog().dismiss();
        }
        idle();
        return ids;
    }

    /**
     * Finds a checkbox by the name shown in its row; throws when no visible row carries that name.
     */
    private static CheckBox box(ListView boxes, String name) {
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (name.equals(text(boxes.getChildAt(i), R.id.name))) {
                return (CheckBox) boxes.getChildAt(i).findViewById(R.id.checkbox);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A room's device row holds one cell per group address, each with its control. */
    private static void assertControls(View deviceRow) {
        ViewGroup controls = (ViewGroup) deviceRow.findViewById(R.id.controls);
        assertEquals(DPTS.length, controls.getChildCount());
        for (int i = 0; i < DPTS.length; i++) {
            // Every cell must have at least one child, meaning its control was built.
            assertTrue(DPTS[i], ((ViewGroup) controls.getChildAt(i)).getChildCount() > 0);
        }
    }

    private static void flags(View v, boolean onHome, boolean main, boolean read) {
        ((CheckBox) v.findViewById(R.id.checkBoxGroupAddressOnHome)).setChecked(onHome);
        ((CheckBox) v.findViewById(R.id.checkboxGroupAddressMainAddress)).setChecked(main);
        ((CheckBox) v.findViewById(R.id.checkBoxGroupAddressReadStatus)).setChecked(read);
    }

    private static void assertFlags(GroupAddress g, boolean onHome, boolean main, boolean read) {
        assertEquals(onHome, g.onHome);
        assertEquals(main, g.mainAddress);
        assertEquals(read, g.readStatus);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }
}
