/*
 * Drives the preference screens through Robolectric and checks that each choice reaches the
 * running app. Display sizes and typeface restyle the room list, layout modes swap phone and
 * tablet fragments, and start options change where MainActivity leads. It also checks the demo,
 * debug and usage switches, and that clearing resets every widget class. The helpers click list
 * rows and dialog items as a user would, with idle() after each so queued main-looper work has run
 * before any assertion. The shadow application's queue of started activities is shared state that
 * last() drains. Each check must therefore read that queue right after the action that should
 * restart a screen, or later starts would mix in.
 */
package com.dallemex.android.knx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.TestSupport;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;
import com.dallemex.android.knx.widgets.BigTextView;
import com.dallemex.android.knx.widgets.DeviceListLinearLayout;
import com.dallemex.android.knx.widgets.GroupAddressListLinearLayout;
import com.dallemex.android.knx.widgets.NormalTextView;
import com.dallemex.android.knx.widgets.ResizedImageButton;
import com.dallemex.android.knx.widgets.ResizedToggleButton;
import com.dallemex.android.knx.widgets.RoomDeviceListLinearLayout;
import com.dallemex.android.knx.widgets.RoomListLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import knx.stubs.tracking.UsageTracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends TestSupport {

    /**
     * The same default store the preference screens write to, so an edit made here reaches the app
     * as a user's change would.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Of the activities started since the last call, builds the last one of this type. */
    private static <T extends Activity> T last(Class<T> type) {
        // Drains the whole queue rather than stopping at the first match, so older starts of the
        // same class (two restarts in a row, say) are dropped and only the newest intent is built;
        // starts of other classes are thrown away too.
        Intent i, last = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                last = i;
            }
        }
        // Fails with the expected class name when no such start was queued, so a missing restart
        // is reported here rather than as a null later.
        assertNotNull(type.getName(), last);
        return started(type, last);
    }

    /**
     * Taps a header row, expects the screen it starts to carry the given action, and returns that
     * screen's first fragment.
     */
    private static PreferenceFragment open(EditPreferencesActivity headers, int header, String action) {
        shadowOf((ListView) headers.findViewById(android.R.id.list)).performItemClick(header);
        EditPreferencesActivity screen = last(EditPreferencesActivity.class);
        assertEquals(action, screen.getIntent().getAction());
        // last() has already emptied the queue, so this only catches a start made while the new
        // screen was being built.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The action picks the screen: in the test below, header 0 gives "preferences" and header
        // 1 gives "preferences2".
        return (PreferenceFragment) screen.getFragmentManager().getFragments().get(0);
    }

    /**
     * Finds the row by identity with the Preference object in the list adapter and clicks it; if
     * the key is absent or its row is not in the adapter, nothing is clicked and no error is
     * raised here.
     */
    private static void click(PreferenceFragment screen, String key) {
        Preference p = screen.findPreference(key);
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == p) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Lets a dialog the click opens, or a restart it triggers, exist before the caller looks
        // for it.
        idle();
    }

    /**
     * Opens a ListPreference dialog and clicks the entry whose stored value matches; for example,
     * "20" for textview_normal_size clicks the index that findIndexOfValue returns for "20".
     */
    private static void choose(PreferenceFragment screen, String key, String value) {
        click(screen, key);
        int index = ((ListPreference) screen.findPreference(key)).findIndexOfValue(value);
        // Relies on the click above having shown the list dialog as the latest dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        idle();
    }

    /**
     * Converts scaled pixels to pixels with the app's display metrics, because
     * TextView.getTextSize reports pixels; the asserts compare against this value with a 0.01
     * tolerance.
     */
    private static float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /**
     * Opens the clear-preferences confirmation from the options menu and presses one of its
     * buttons. The first idle lets the DialogFragment show before its dialog is fetched by tag,
     * and the second lets the button's effect run.
     */
    private static void decide(BaseActivity activity, int button) {
        shadowOf(activity).clickMenuItem(R.id.clearpreferences);
        idle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_settings_decision");
        ((AlertDialog) d.getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void preferenceScreensRestyleSwitchLayoutsStartAndClear() {
        // One project with one room, device and group address, so the project list has a row 0 and
        // the expanded room shows a device with a control.
        Project p = Project.addProject(null, "Home", "127.0.0.1", "3700", "", "", true);
        Room r = new Room();
        r.name = "Kitchen";
        r.project = p;
        r.save();
        Device d = new Device();
        d.name = "Lamp";
        d.project = p;
        d.room = r;
        d.save();
        GroupAddress g = new GroupAddress();
        g.address = "1/1/1";
        g.dpt = "1.001";
        g.device = d;
        g.save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView projects = (ListView) main.findViewById(android.R.id.list);
        // Tapping the project opens RoomActivity, and its menu opens the header screen, which
        // carries no action.
        shadowOf(projects).performItemClick(0);
        RoomActivity rooms = last(RoomActivity.class);
        shadowOf(rooms).clickMenuItem(R.id.preferences);
        EditPreferencesActivity headers = last(EditPreferencesActivity.class);
        assertNull(headers.getIntent().getAction());

        // Each display choice below is expected to restart the room screen, so the old instance
        // must be finishing and a fresh one is taken from the queue to check the new look.
        PreferenceFragment display = open(headers, 0, "preferences");
        choose(display, "textview_normal_size", "20");
        choose(display, "textview_normal_typeface", String.valueOf(Typeface.BOLD));
        choose(display, "textview_big_size", "150");
        choose(display, "icon_size", "96");
        assertTrue(rooms.isFinishing());
        rooms = last(RoomActivity.class);
        ExpandableListView list = (ExpandableListView) rooms.findViewById(android.R.id.list);
        list.expandGroup(0);
        idle();
        // Child 0 is the room's group row and child 1 its first device; the button is the first
        // child of the first control cell.
        View row = list.getChildAt(1);
        TextView device = (TextView) row.findViewById(R.id.devicename);
        View button = ((ViewGroup) ((ViewGroup) row.findViewById(R.id.controls)).getChildAt(0)).getChildAt(0);
        // The room name is expected at 30 sp after the big size is set to 150, which is 150
        // percent of the 20 sp normal size that device names use along with the bold typeface.
        assertEquals(sp(30), ((TextView) list.getChildAt(0).findViewById(R.id.name)).getTextSize(), 0.01);
        assertEquals(sp(20), device.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, device.getTypeface().getStyle());
        assertTrue(button instanceof ResizedToggleButton);
        // icon_size 96 is expected to fix both width and height of the toggle button, in pixels.
        assertEquals(96, button.getWidth());
        assertEquals(96, button.getHeight());

        // Both lists switch to tablet layouts, devices become the start screen and autostart turns
        // on; the latest restart must show the tablet room fragment.
        choose(display, "room_ui_mode", "TABLET");
        choose(display, "device_ui_mode", "TABLET");
        choose(display, "start_with", "DEVICES");
        click(display, "autostart");
        rooms = last(RoomActivity.class);
        assertNotNull(rooms.getSupportFragmentManager().findFragmentByTag("fragment_room_list"));
        shadowOf(rooms).clickMenuItem(R.id.devices);
        DeviceActivity devices = last(DeviceActivity.class);
        assertNotNull(devices.getSupportFragmentManager().findFragmentByTag("fragment_device_list"));
        // Tapping the project again must now start DeviceActivity, because start_with is DEVICES.
        shadowOf(projects).performItemClick(0);
        last(DeviceActivity.class);
        // With first run forced and autostart on, just launching MainActivity must open the device
        // screen for project p with no tap; the default of -1 makes a missing extra fail.
        KNXApplication.setFirstRun(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals((long) p.getId(), last(DeviceActivity.class).getIntent().getLongExtra("ProjectId", -1));

        // The second header holds the demo, debug and usage switches.
        PreferenceFragment modes = open(headers, 1, "preferences2");
        click(modes, "demo_mode");
        click(modes, "debug_mode");
        click(modes, "send_usage");
        assertTrue(KNXApplication.isDemomode());
        assertTrue(KNXApplication.isDebugmode());
        // Forgets earlier service starts so that the check below sees only what the next restart
        // does.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Usage lines are counted before the restart: the restarted device screen must start no
        // service and log exactly one more line. After send_usage is turned back off, the next
        // restart must add none.
        int tracked = ShadowLog.getLogsForTag(UsageTracker.class.getName()).size();
        devices = last(DeviceActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(tracked + 1, ShadowLog.getLogsForTag(UsageTracker.class.getName()).size());
        click(modes, "send_usage");
        devices = last(DeviceActivity.class);
        assertEquals(tracked + 1, ShadowLog.getLogsForTag(UsageTracker.class.getName()).size());

        // Confirming the clear empties every stored preference and restarts the device screen in
        // the expandable-list layout, since the tablet mode is gone with the rest.
        decide(devices, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getAll().isEmpty());
        devices = last(DeviceActivity.class);
        assertNotNull(devices.getSupportFragmentManager().findFragmentByTag("fragment_device_expandablelist"));
    }

    @Test
    public void aScreenThatIsGoneNoLongerRestartsOnAPreferenceChange() {
        Project p = Project.addProject(null, "Home", "127.0.0.1", "3700", "", "", true);
        ActivityController<RoomActivity> first = Robolectric.buildActivity(RoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("ProjectId", p.getId())).setup();
        // commit() applies the change at once, so the restart it triggers has happened before the
        // assert reads isFinishing.
        prefs().edit().putString("textview_normal_size", "20").commit();
        assertTrue(first.get().isFinishing());
        last(RoomActivity.class);
        first.pause().stop().destroy();
        prefs().edit().putString("textview_normal_size", "22").commit();
        int restarts = 0;
        // Counts every start the second edit caused; a second start would mean the destroyed
        // instance still reacted.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            restarts++;
        }
        assertEquals(1, restarts);
    }

    @Test
    public void sizesThatDoNotParseOrBigSizesUnder100LeaveThePreviousOnes() {
        SharedPreferences p = prefs();
        // Valid values first: a big size of 100 is expected to give the factor 1.0.
        p.edit().putString("textview_normal_size", "20").putString("textview_big_size", "100")
                .putString("icon_size", "96").commit();
        KNXApplication.updateViewsFromPreferences(p);
        assertEquals(1.0f, BigTextView.getGlobalSize(), 0);
        // Then a normal size that is not a number, a big size below 100 and an empty icon size;
        // each must leave the previous value in place rather than fall back to a default.
        p.edit().putString("textview_normal_size", "big").putString("textview_big_size", "99")
                .putString("icon_size", "").commit();
        KNXApplication.updateViewsFromPreferences(p);
        assertEquals(20f, NormalTextView.getGlobalSize(), 0);
        assertEquals(1.0f, BigTextView.getGlobalSize(), 0);
        assertEquals(96, ResizedToggleButton.getSize());
        assertEquals(96, ResizedImageButton.getSize());
        // The one-key overload, which updates only textview_big_size, must also ignore a value
        // that does not parse.
        p.edit().putString("textview_big_size", "x").commit();
        KNXApplication.updateViewsFromPreferences(p, "textview_big_size");
        assertEquals(1.0f, BigTextView.getGlobalSize(), 0);
    }

    @Test
    public void clearingAfterConfirmationResetsEveryWidgetClass() {
        // The activity must exist so that its menu can open the clear dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences.Editor e = prefs().edit();
        // Every color goes to red and every size and typeface away from its default, so each of
        // the twelve values can be told apart from the defaults before clearing.
        for (String key : new String[] {"textview_normal_color", "textview_big_color", "devicelist_bg_color",
                "groupaddresslist_bg_color", "roomlist_bg_color", "roomdevicelist_bg_color"}) {
            e.putInt(key, Color.RED);
        }
        e.putString("textview_normal_size", "20").putString("textview_normal_typeface", "2")
                .putString("textview_big_size", "200").putString("textview_big_typeface", "3")
                .putString("icon_size", "96").commit();
        // Values expected after clearing, in the order widgets() returns them: normal size, color
        // and typeface; big size factor, color and typeface; four list backgrounds; then the
        // toggle and image button sizes.
        Object[] defaults = {12f, Color.BLACK, Typeface.NORMAL, 1.2f, Color.BLACK, Typeface.NORMAL,
                Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, 48, 48};
        // Declining must keep the styling: no entry may equal its default.
        decide(main, AlertDialog.BUTTON_NEGATIVE);
        Object[] styled = widgets();
        for (int i = 0; i < defaults.length; i++) {
            assertNotEquals(defaults[i], styled[i]);
        }

        // Confirming empties the store, resets all twelve values and restarts MainActivity.
        decide(main, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getAll().isEmpty());
        assertArrayEquals(defaults, widgets());
        assertTrue(main.isFinishing());
        last(MainActivity.class);
    }

    /**
     * Reads each widget class's static global style. Boxing into Object makes equals compare type
     * as well as value, so 12f equals a Float 12.0 but never an Integer 12.
     */
    private static Object[] widgets() {
        return new Object[] {NormalTextView.getGlobalSize(), NormalTextView.getGlobalTextColor(),
                NormalTextView.getTextTypeFace(), BigTextView.getGlobalSize(), BigTextView.getGlobalTextColor(),
                BigTextView.getTextTypeFace(), DeviceListLinearLayout.getBgColor(),
                GroupAddressListLinearLayout.getBgColor(), RoomListLinearLayout.getBgColor(),
                RoomDeviceListLinearLayout.getBgColor(), ResizedToggleButton.getSize(), ResizedImageButton.getSize()};
    }
}
