/*
 * Runs scenarios and the floor plan against a local KNX gateway brought up by startGateway, then
 * reads bus values back through a Calimero ProcessCommunicator to check what the app sent.
 * startedProject creates the project and its device and sets KNXService's static connection
 * fields. It must run before address(), which attaches each new group address to that device. The
 * dialog helpers idle the main looper before looking up a DialogFragment by tag, because fragments
 * are shown asynchronously. assertGateway takes address and value pairs and reads each value back
 * as a boolean or as an unsigned number, depending on the type of the expected value.
 */
package com.dallemex.android.knx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.TestSupport;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.FloorPlanItem;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Scenario;
import com.dallemex.android.knx.model.ScenarioItem;
import com.dallemex.android.knx.service.KNXService;
import com.dallemex.android.knx.service.KNXStateReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import tuwien.auto.calimero.process.ProcessCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScenarioFloorPlanTest extends TestSupport {

    /**
     * Both are set by startedProject; address() and every gateway check depend on them.
     */
    private Project project;
    private Device device;

    /** A project on the gateway stand-in with one device, its connection set as a tap on the project sets it. */
    private Intent startedProject(Class<? extends Activity> screen) throws Exception {
        startGateway();
        project = Project.addProject(null, "Home", "127.0.0.1", String.valueOf(GATEWAY_PORT), "", "", true);
        // phoneIP is saved on the project and then copied into KNXService below.
        project.phoneIP = "127.0.0.1";
        project.save();
        device = new Device();
        device.name = "Light";
        device.project = project;
        device.save();
        // The service's connection settings are static fields, written directly here so that the
        // service reaches the local gateway in tunnel mode.
        KNXService.HOST = project.ipInternal;
        KNXService.PORT = GATEWAY_PORT;
        KNXService.PHONEIP = project.phoneIP;
        KNXService.TUNNELMODE = true;
        // Callers build the screen themselves from this intent.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ProjectId", project.getId());
    }

    /**
     * Starts RoomActivity for the project and waits for the service it requested; a connection
     * that never comes fails the test here rather than in a later bus check.
     */
    private RoomActivity connectedRooms() throws Exception {
        RoomActivity a = started(RoomActivity.class, startedProject(RoomActivity.class));
        assertTrue(waitConnected(startRequestedService()));
        return a;
    }

    /**
     * Saves a group address on the current device; each test uses distinct addresses so the
     * gateway reads cannot mix them up.
     */
    private GroupAddress address(String address, String dpt) {
        GroupAddress g = new GroupAddress();
        g.address = address;
        g.dpt = dpt;
        g.device = device;
        g.save();
        return g;
    }

    /**
     * Runs pending work first so that the fragment with this tag has been added; if there is no
     * such fragment, getDialog is called on null and throws NullPointerException.
     */
    private static Dialog dialog(FragmentActivity a, String tag) {
        idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /**
     * Depth-first search for the first Spinner under v, which finds the scenario dropdown from the
     * window's decor view; returns null when there is none.
     */
    private static Spinner spinner(View v) {
        if (v instanceof Spinner) {
            return (Spinner) v;
        }
        // The instanceof test in the loop condition keeps plain views from being cast to
        // ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = spinner(((ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /** Picks the dropdown entry shown with that name and returns the decision dialog it opens. */
    private static Dialog choose(RoomActivity a, String name) {
        // Matches each drop-down view by its text rather than by position, because positions are
        // not scenario ids.
        Spinner s = spinner(a.getWindow().getDecorView());
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) s.getAdapter().getDropDownView(i, null, s)).getText().toString())) {
                // the two-argument form: Robolectric's setSelection(int) reports the selection twice
                s.setSelection(i, false);
                return dialog(a, "scenario_decision_dialog");
            }
        }
        // Reached only when no entry shows that name.
        throw new AssertionError(name + " not in the dropdown");
    }

    /** Reads back from the gateway: pairs of group address and the value it must hold. */
    private static void assertGateway(Object... expected) throws Exception {
        // A fresh client is opened for each call and is always detached and closed, even when an
        // assertion fails partway.
        ProcessCommunicator pc = gatewayClient();
        try {
            // Steps by two: for example, ("1/1/1", true, "1/2/1", 42) reads 1/1/1 as a boolean and
            // 1/2/1 as an unsigned value.
            for (int i = 0; i < expected.length; i += 2) {
                String address = (String) expected[i];
                // Addresses beginning with "1/4" are read with type 5.010 and other numbers with
                // SCALING; the prefix test would also match an address such as "1/45/1".
                assertEquals(address, expected[i + 1], expected[i + 1] instanceof Boolean ? (Object) pc.readBool(ga(address))
                        : (Object) pc.readUnsigned(ga(address), address.startsWith("1/4") ? "5.010" : ProcessCommunicator.SCALING));
            }
        } finally {
            pc.detach().close();
        }
    }

    @Test
    public void scenarioIsAddedRenamedFilledRunAndDeleted() throws Exception {
        RoomActivity a = connectedRooms();
        // the dropdown sits on the dark action bar, so its text must be light
        View shown = spinner(a.getWindow().getDecorView()).getSelectedView();
        assertTrue(Color.luminance(((TextView) shown).getCurrentTextColor()) > 0.5f);
        address("1/1/1", "1.001");
        address("1/2/1", "5.001");
        Scenario elsewhere = new Scenario();
        elsewhere.name = "of no project";
        elsewhere.save(); // takes id 1, so the dropdown's positions are not the scenario ids

        // Adds "Evening" through the edit dialog.
        shadowOf(a).clickMenuItem(R.id.scenario_add);
        Dialog d = dialog(a, "scenario_edit_dialog");
        ((EditText) d.findViewById(R.id.txtScenarioName)).setText("Evening");
        click(d, R.id.okButton);

        // Picking a scenario opens the decision dialog, whose buttons edit it, fill its items, run
        // it or delete it.
        click(choose(a, "Evening"), R.id.editScenario);
        d = dialog(a, "scenario_edit_dialog");
        assertEquals("Evening", ((EditText) d.findViewById(R.id.txtScenarioName)).getText().toString());
        ((EditText) d.findViewById(R.id.txtScenarioName)).setText("Night");
        click(d, R.id.okButton);

        click(choose(a, "Night"), R.id.editScenarioItems);
        d = dialog(a, "scenario_edit_item_dialog");
        // Rows of the item list are expected to follow the address order, so row 0 (1/1/1) gets 1
        // and row 1 (1/2/1) gets 42, and both are ticked.
        ListView list = (ListView) d.findViewById(R.id.checkboxifiedlist);
        String[] values = {"1", "42"};
        for (int i = 0; i < 2; i++) {
            ((EditText) list.getChildAt(i).findViewById(R.id.value)).setText(values[i]);
            list.getChildAt(i).findViewById(R.id.checkbox).performClick();
        }
        click(d, R.id.okButton);

        click(choose(a, "Night"), R.id.executeScenario);
        // The switch value 1 reads back as true, and the 42 as an unsigned SCALING reading.
        assertGateway("1/1/1", true, "1/2/1", 42);

        click(choose(a, "Night"), R.id.editScenarioItems);
        d = dialog(a, "scenario_edit_item_dialog");
        list = (ListView) d.findViewById(R.id.checkboxifiedlist);
        // Reopening the dialog must show the saved item still ticked and still holding its value.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertEquals("42", ((EditText) list.getChildAt(1).findViewById(R.id.value)).getText().toString());
        click(d, R.id.cancelButton);

        click(choose(a, "Night"), R.id.deleteScenario);
        ((AlertDialog) dialog(a, "delete_settings_decision")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the delete, one entry stays in the dropdown while the project holds no scenario at
        // all.
        assertEquals(1, spinner(a.getWindow().getDecorView()).getAdapter().getCount());
        assertEquals(0, project.scenarios().size());
    }

    @Test
    public void runSendsSwitchesAndDimsSkipsOtherTypesAndStopsAtAnInvalidDim() throws Exception {
        RoomActivity a = connectedRooms();
        Scenario s = new Scenario();
        s.name = "All";
        s.project = project;
        s.save();
        // Four items in save order: a 1.002 switch with "1", a 1.001 switch with "true", a 5.001
        // dim with "half", and a 1.001 switch with "1" after it.
        String[][] items = {{"1/1/3", "1.002", "1"}, {"1/1/1", "1.001", "true"}, {"1/2/1", "5.001", "half"}, {"1/1/2", "1.001", "1"}};
        for (String[] i : items) {
            ScenarioItem item = new ScenarioItem();
            item.scenario = s;
            item.groupAddress = address(i[0], i[1]);
            item.value = i[2];
            item.save();
        }
        // The dim value "half" must surface from onExecuteScenario as a NumberFormatException.
        try {
            a.onExecuteScenario(s.getId());
            fail("an invalid dim value must stop the run");
        } catch (NumberFormatException expected) {
        }
        // 1/1/3 reads false although its value was 1, because that type is skipped; 1/1/1 was
        // sent; 1/1/2 stays false because the run stopped at the dim before reaching it.
        assertGateway("1/1/3", false, "1/1/1", true, "1/1/2", false);
    }

    /** Long-presses the floor plan's background and presses that button of the dialog it opens. */
    private static void decide(FloorPlanActivity a, int button) {
        a.findViewById(R.id.floorplanBackground).performLongClick();
        // button is a view id inside the decision dialog, such as upload, place, move or stop
        // move.
        click(dialog(a, "floorplan_decision_dialog"), button);
    }

    /**
     * Builds a single-pointer event with zero times and zero meta state and sends it through
     * dispatchTouchEvent, so the view's own touch handling runs; idle then lets any posted work
     * finish.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    @Test
    public void floorPlanGetsImageAndItemsThatMoveControlTheBusAndComeBack() throws Exception {
        // The three addresses become a switch, an HVAC control and blinds on the one device.
        Intent intent = startedProject(FloorPlanActivity.class);
        GroupAddress light = address("1/1/1", "1.001");
        GroupAddress hvac = address("1/4/1", "20.102");
        GroupAddress blinds = address("1/5/1", "1.008");
        // A 40 by 30 PNG in external storage, so that the file browser lists it.
        File png = new File(Environment.getExternalStorageDirectory(), "plan.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<FloorPlanActivity> c = Robolectric.buildActivity(FloorPlanActivity.class, intent).setup();
        FloorPlanActivity a = c.get();
        assertTrue(waitConnected(startRequestedService()));

        // Upload opens the file browser; picking the file and choosing it must store its path as
        // the project's first floor plan.
        decide(a, R.id.uploadFloorplanImage);
        Dialog d = dialog(a, "filebrowserdialog");
        ListView files = (ListView) d.findViewById(R.id.lstDirectoryContent);
        // Items are matched by File equality, so the adapter is expected to hold File objects.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (png.equals(files.getAdapter().getItem(i))) {
                shadowOf(files).performItemClick(i);
            }
        }
        click(d, R.id.chooseBtn);
        assertEquals(png.getAbsolutePath(), project.floorplans().get(0).path);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.floorplanBackground)).getDrawable()).getBitmap();
        // The 40 by 30 image must be scaled to fill the whole display.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertEquals(a.getResources().getDisplayMetrics().heightPixels, shown.getHeight());

        // Ticks the first three rows, one per address, to place all three items on the plan.
        decide(a, R.id.placeFloorplanItem);
        d = dialog(a, "floorplan_choosen_dialog");
        ListView list = (ListView) d.findViewById(R.id.checkboxifiedlist);
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).findViewById(R.id.checkbox).performClick();
        }
        click(d, R.id.okButton);
        View root = a.findViewById(R.id.floorplanBackground).getRootView();
        // Each placed item is found by a tag equal to its group address.
        View sw = root.findViewWithTag("1/1/1");

        // In move mode, a drag grabbed at (5,5) and dropped at (300,400) must store posX 295 and
        // posY 400 minus half the view height minus 5; a view 40 px high would give 375.
        decide(a, R.id.moveFloorplanItem);
        touch(sw, MotionEvent.ACTION_DOWN, 5, 5);
        touch(sw, MotionEvent.ACTION_MOVE, 300, 400);
        int x = 300 - 5, y = 400 - sw.getHeight() / 2 - 5;
        touch(sw, MotionEvent.ACTION_UP, 300, 400);
        FloorPlanItem placed = light.floorplanItems().get(0);
        assertEquals(x, placed.posX);
        assertEquals(y, placed.posY);
        // HVAC and blinds are dragged by a grab on their second button, as the window delivers it.
        for (GroupAddress g : new GroupAddress[] {hvac, blinds}) {
            ViewGroup item = (ViewGroup) root.findViewWithTag(g.address);
            // The grab lands 5 px inside the second child, so the expected posX is the drop x
            // minus that grab; a second child at left 60 gives 200 - 65 = 135.
            int grab = item.getChildAt(1).getLeft() + 5;
            touch(item, MotionEvent.ACTION_DOWN, grab, 5);
            touch(item, MotionEvent.ACTION_MOVE, 200, 300);
            touch(item, MotionEvent.ACTION_UP, 200, 300);
            assertEquals(200 - grab, g.floorplanItems().get(0).posX);
            assertEquals(300 - item.getHeight() / 2 - 5, g.floorplanItems().get(0).posY);
        }
        // Leaves move mode so that the clicks further down work the controls instead of dragging
        // them.
        decide(a, R.id.stopMoveFloorplanItem);
        ProcessCommunicator gw = gatewayClient();
        // Writes 3 to 1/4/1 from a second client; the app must tick the HVAC item's third child
        // and store "3" as that address's value.
        gw.write(ga("1/4/1"), 3, "5.010");
        assertEquals(3, gw.readUnsigned(ga("1/4/1"), "5.010")); // its read response reaches the app
        gw.detach().close();
        CompoundButton night = (CompoundButton) ((ViewGroup) root.findViewWithTag("1/4/1")).getChildAt(2);
        // Polls, because the new state comes in on another thread.
        assertTrue(waitFor(100, night::isChecked));
        assertEquals("3", GroupAddress.load(GroupAddress.class, hvac.getId()).value);

        // Clicking the switch and the HVAC item's first child must put true and 1 on the bus.
        sw.performClick();
        ((ViewGroup) root.findViewWithTag("1/4/1")).getChildAt(0).performClick();
        assertGateway("1/1/1", true, "1/4/1", 1);

        // Unticking the third row takes the blinds off the plan: its view is hidden at once and
        // its stored item is deleted.
        decide(a, R.id.placeFloorplanItem);
        d = dialog(a, "floorplan_choosen_dialog");
        ((ListView) d.findViewById(R.id.checkboxifiedlist)).getChildAt(2).findViewById(R.id.checkbox).performClick();
        click(d, R.id.okButton);
        assertEquals(View.GONE, root.findViewWithTag("1/5/1").getVisibility());
        assertTrue(blinds.floorplanItems().isEmpty());

        // Recreating rebuilds the plan from storage. After the service reconnects, every
        // KNXStateReader thread is joined for up to 10 s each, so their reads are done before the
        // views are checked.
        c.recreate();
        assertTrue(waitConnected(startRequestedService()));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof KNXStateReader) {
                t.join(10000);
            }
        }
        root = c.get().findViewById(R.id.floorplanBackground).getRootView();
        // The switch comes back at the position the drag saved, the HVAC item comes back as a
        // group, and the removed blinds do not come back at all.
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) root.findViewWithTag("1/1/1").getLayoutParams();
        assertEquals(x, p.x);
        assertEquals(y, p.y);
        assertTrue(root.findViewWithTag("1/4/1") instanceof ViewGroup);
        assertNull(root.findViewWithTag("1/5/1"));
    }
}
