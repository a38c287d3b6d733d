/*
 * Runs the device list of a project against the local gateway from TestSupport and checks bus
 * writes, group address parsing, state reads and the bus monitor. open() saves one device with
 * seven addresses of different DPTs and taps the project in MainActivity to reach DeviceActivity.
 * It then waits for the connection and for the state reader to end. Tests press row widgets and
 * read the results back through a second gateway client, which must be detached and closed
 * afterwards. Before open(), each test must call startGateway(), because open() asserts that the
 * connection succeeds.
 */
package com.dallemex.android.knx.service;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.TestSupport;
import com.dallemex.android.knx.activity.DeviceActivity;
import com.dallemex.android.knx.activity.MainActivity;
import com.dallemex.android.knx.adapter.dpt.Dpt20102;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import tuwien.auto.calimero.process.ProcessCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Control, bus state and bus monitor on the device list of a project started from the project list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BusTest extends TestSupport {

    /**
     * Both are set by open() and used by row(), view() and slide(), so every test must call open()
     * first.
     */
    private DeviceActivity activity;
    private ExpandableListView list;

    /**
     * The status column holds a second address. For 1/1/1 with status 1/1/2, a value written to
     * 1/1/2 before open() shows on the 1/1/1 switch and is stored under 1/1/1.
     */
    private static void add(Device d, String address, String dpt, String status) {
        GroupAddress g = new GroupAddress();
        g.address = address;
        g.dpt = dpt;
        g.addressStatus = status;
        g.device = d;
        g.save();
    }

    /** Taps the project (start_with DEVICES), connects, opens the device and waits for the state reads. */
    private void open() throws Exception {
        await(NO_READER);
        // The port is the test gateway's, and tunnel mode is true; phoneIP is set to loopback and
        // saved again below.
        Project p = Project.addProject(null, "Home", "127.0.0.1", String.valueOf(GATEWAY_PORT), "", "", true);
        p.phoneIP = "127.0.0.1";
        p.save();
        Device d = new Device();
        d.name = "Living";
        d.project = p;
        d.save();
        add(d, "1/1/1", "1.001", "1/1/2");
        add(d, "1/2/1", "5.001", "0/0/0");
        add(d, "1/3/1", "9.001", null);
        add(d, "1/3/2", "9.001A", null);
        add(d, "1/4/1", "20.102", "");
        add(d, "1/5/1", "1.008", "1/5/2");
        // DPT 1.001E acts as a push button: a touch down writes true, and the timed release below
        // writes false.
        add(d, "1/1/3", "1.001E", null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("start_with", "DEVICES").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The only saved project is row 0. With start_with DEVICES, the tap starts DeviceActivity,
        // and the next line builds that activity from the captured intent.
        shadowOf((ListView) main.findViewById(android.R.id.list)).performItemClick(0);
        activity = Robolectric.buildActivity(DeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitConnected(startRequestedService()));
        list = (ExpandableListView) activity.findViewById(android.R.id.list);
        // Only shown rows can be found by row(); the h1000dp qualifier gives enough height for all
        // seven rows of the expanded device.
        list.expandGroup(0);
        // The state reads that the connection starts must finish before rows and stored values are
        // checked.
        await(NO_READER);
    }

    /** No KNXStateReader is running (also one left from an earlier test, which would read with this service). */
    private static final Callable<Boolean> NO_READER = new Callable<Boolean>() {
        public Boolean call() {
            // Scans every live thread, so a reader started by any earlier test also keeps this
            // check false.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof KNXStateReader) {
                    return false;
                }
            }
            return true;
        }
    };

    /** Runs the main looper until done (at most 15 s). */
    private static void await(Callable<Boolean> done) throws Exception {
        assertTrue(waitFor(150, done));
    }

    /** The shown row of the list that names the address. */
    private View row(String address) {
        // Only child views that are laid out are searched. findViewsWithText matches text that
        // contains the address, ignoring case, and the first matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            list.getChildAt(i).findViewsWithText(found, address, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + address);
    }

    private View view(String address, int id) {
        return row(address).findViewById(id);
    }

    /** A finger tap at the given share of the seek bar's width. */
    private int slide(String address, float share) {
        // Down and up at the same x make the bar jump to that position. The resulting progress is
        // returned, so asserts compare against what was actually written rather than against the
        // share.
        SeekBar bar = (SeekBar) view(address, R.id.dimmSeekBar);
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        return bar.getProgress();
    }

    private static String stored(String address) {
        // The value column holds the last value read for the address; the lookup here passes a
        // null context.
        return GroupAddress.getByAddressNotStatus(null, address).value;
    }

    @Test
    public void controlsWriteToTheGatewayNothingInDemoModeAndAFailedWriteDisconnects() throws Exception {
        startGateway();
        open();
        // Each control below is checked after the writes: switch true, dim value equal to the bar
        // progress, night mode 3 in 5.010, and blinds down click to 1/5/2 with long click to
        // 1/5/1.
        view("1/1/1", R.id.switchButton).performClick();
        int dimm = slide("1/2/1", 0.5f);
        int setPoint = slide("1/3/2", 0.66f);
        view("1/4/1", R.id.nightModeBtn).performClick();
        view("1/5/1", R.id.blindsDownButton).performClick();
        view("1/5/1", R.id.blindsDownButton).performLongClick();
        ProcessCommunicator gw = gatewayClient();
        assertTrue(gw.readBool(ga("1/1/1")));
        assertTrue(dimm > 0);
        assertEquals(dimm, gw.readUnsigned(ga("1/2/1"), "5.001"));
        assertTrue(setPoint > 0);
        // The setpoint is written as 5 + 0.25 × progress; for example, progress 68 gives 22.0.
        assertEquals(5 + 0.25 * setPoint, gw.readFloat(ga("1/3/2")), 0.01);
        assertEquals(3, gw.readUnsigned(ga("1/4/1"), "5.010"));
        assertTrue(gw.readBool(ga("1/5/2")));
        assertTrue(gw.readBool(ga("1/5/1")));
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the later false comes from the one-second main looper run
        // and not from a finger release.
        view("1/1/3", R.id.switchButton).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(gw.readBool(ga("1/1/3")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(gw.readBool(ga("1/1/3")));

        // In demo mode, the opposite actions must leave every gateway value as it was, so the same
        // expected values are asserted again.
        KNXApplication.setDemomode(true);
        view("1/1/1", R.id.switchButton).performClick();
        slide("1/2/1", 0.1f);
        slide("1/3/2", 0.1f);
        view("1/4/1", R.id.comfortModeBtn).performClick();
        view("1/5/1", R.id.blindsUpButton).performClick();
        view("1/5/1", R.id.blindsUpButton).performLongClick();
        assertTrue(gw.readBool(ga("1/1/1")));
        assertEquals(dimm, gw.readUnsigned(ga("1/2/1"), "5.001"));
        assertEquals(5 + 0.25 * setPoint, gw.readFloat(ga("1/3/2")), 0.01);
        assertEquals(3, gw.readUnsigned(ga("1/4/1"), "5.010"));
        assertTrue(gw.readBool(ga("1/5/2")));
        assertTrue(gw.readBool(ga("1/5/1")));
        gw.detach().close();

        KNXApplication.setDemomode(false);
        // With the gateway stopped, the next write fails; after idle() the service is disconnected
        // and the activity shows the disconnected state without finishing.
        stopGateway();
        view("1/1/1", R.id.switchButton).performClick();
        idle();
        assertFalse(KNXApplication.getService().isConnected());
        assertEquals(R.id.connection_disconnected, StartProjectTest.shownState(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void groupAddressTextIsReadWithSpacesAndABadOneIsReported() throws Exception {
        startGateway();
        open();
        final KNXService service = KNXApplication.getService();
        // Spaces around the parts are accepted, which the read of 1/1/1 below confirms.
        service.switchLight(" 1 / 1 / 1 ", true);
        service.switchLight("1/x/1", false);
        assertEquals("Error in GA: 1/x/1", ShadowToast.getTextOfLatestToast());
        final Throwable[] failed = new Throwable[1];
        // A bad address from a non-main thread must not throw; its toast appears only after
        // idle(), so the report runs on the main looper.
        Thread reader = new Thread(() -> service.switchLight("1/y/1", false));
        reader.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        reader.start();
        reader.join();
        assertNull(failed[0]);
        idle();
        assertEquals("Error in GA: 1/y/1", ShadowToast.getTextOfLatestToast());
        ProcessCommunicator gw = gatewayClient();
        assertTrue(gw.readBool(ga("1/1/1")));
        gw.detach().close();
        // Bad address text is only reported and does not drop the connection.
        assertTrue(service.isConnected());
    }

    @Test
    public void listLoadReadsTheBusAndReadResponsesReachRowsStoreAndMonitor() throws Exception {
        startGateway();
        final ProcessCommunicator gw = gatewayClient();
        // Values are written before open() so that the state reads pick them up; 1/1/2 is the
        // status address of 1/1/1.
        gw.write(ga("1/1/2"), true);
        gw.write(ga("1/2/1"), 42, "5.001");
        gw.write(ga("1/3/1"), 21.5f);
        gw.write(ga("1/3/2"), 22f);
        gw.write(ga("1/4/1"), 3, "5.010");
        open();
        assertTrue(((CompoundButton) view("1/1/1", R.id.switchButton)).isChecked());
        assertEquals(42, ((SeekBar) view("1/2/1", R.id.dimmSeekBar)).getProgress());
        assertEquals("21.5\u00B0", ((TextView) view("1/3/1", R.id.groupaddressText)).getText().toString());
        // 22f on the 9.001A row maps back to progress 68, since 5 + 0.25 × 68 = 22.
        assertEquals(68, ((SeekBar) view("1/3/2", R.id.dimmSeekBar)).getProgress());
        assertTrue(((CompoundButton) view("1/4/1", R.id.nightModeBtn)).isChecked());
        GroupAddress unknown = new GroupAddress();
        unknown.address = "1/4/9";
        // Reuses the 1/4/1 row as the convert view for an address with no value; night mode must
        // be cleared, so recycled rows carry no earlier state.
        View recycled = new Dpt20102(activity.getLayoutInflater(), activity).getView(row("1/4/1"), unknown);
        assertFalse(((CompoundButton) recycled.findViewById(R.id.nightModeBtn)).isChecked());
        assertEquals("true", stored("1/1/1"));
        assertEquals("42", stored("1/2/1"));
        assertEquals("21.5", stored("1/3/1"));
        assertEquals("3", stored("1/4/1"));

        shadowOf(activity).clickMenuItem(R.id.busmonitor);
        // The line is added before the dialog is attached and must still be listed, as checked at
        // the end.
        KNXApplication.getInstance().addMonitorItem("a line before the dialog is attached");
        idle();
        final ListView lines = (ListView) activity.getSupportFragmentManager().findFragmentByTag("busmonitor_dialog")
                .getView().findViewById(R.id.monitorList);
        // The gateway client's read of 77 produces a response that the service must pass to the
        // row, the store and the monitor.
        gw.write(ga("1/2/1"), 77, "5.001");
        assertEquals(77, gw.readUnsigned(ga("1/2/1"), "5.001"));
        gw.detach().close();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((SeekBar) view("1/2/1", R.id.dimmSeekBar)).getProgress() == 77 && shows(lines, "Read 1/2/1: Value: 77");
            }
        });
        assertEquals("77", stored("1/2/1"));
        assertTrue(shows(lines, "Read 1/1/2: Value: true"));
        assertTrue(shows(lines, "a line before the dialog is attached"));
    }

    /**
     * Only the end of each line is compared, so anything a monitor line carries before that text
     * is ignored.
     */
    private static boolean shows(ListView lines, String end) {
        ListAdapter a = lines.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (String.valueOf(a.getItem(i)).endsWith(end)) {
                return true;
            }
        }
        return false;
    }
}
