/*
 * Base class for Robolectric tests that need the app's service, a KNX gateway process or a clean
 * slate. Subclasses call startRequestedService after an activity has asked for KNXService, and
 * poll with waitFor or waitConnected while the main looper runs. They may also start the gateway
 * script and open gatewayClient to watch the bus. The @After method undoes all of it: it destroys
 * the service, closes the static link, ends the gateway process, interrupts leftover
 * KNXStateReader threads and restores every static setting and widget default.
 */
package com.dallemex.android.knx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dallemex.android.knx.service.KNXService;
import com.dallemex.android.knx.service.KNXStateReader;
import com.dallemex.android.knx.widgets.BigTextView;
import com.dallemex.android.knx.widgets.DeviceListLinearLayout;
import com.dallemex.android.knx.widgets.GroupAddressListLinearLayout;
import com.dallemex.android.knx.widgets.NormalTextView;
import com.dallemex.android.knx.widgets.ResizedImageButton;
import com.dallemex.android.knx.widgets.ResizedToggleButton;
import com.dallemex.android.knx.widgets.RoomDeviceListLinearLayout;
import com.dallemex.android.knx.widgets.RoomListLinearLayout;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import tuwien.auto.calimero.GroupAddress;
import tuwien.auto.calimero.link.KNXNetworkLinkIP;
import tuwien.auto.calimero.link.medium.TPSettings;
import tuwien.auto.calimero.process.ProcessCommunicator;
import tuwien.auto.calimero.process.ProcessCommunicatorImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test support: the host's part that Robolectric leaves to the test (creating the started
 * KNXService), the gateway stand-in, and resetting the process-wide static state between tests.
 */
public abstract class TestSupport {

    /** The gateway stand-in's port on 127.0.0.1 (stubs/knx-gateway). */
    public static final int GATEWAY_PORT = 3700;

    /**
     * Process id printed by the start script, or null while no gateway runs; stopGateway ends the
     * process by this id.
     */
    private Long gatewayPid;
    private ServiceController<KNXService> service;

    /** Runs the main looper until nothing is due. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the KNXService that an activity asked for with startService, as Android would. */
    protected KNXService startRequestedService() {
        // Consumes the next recorded startService intent, so a second call sees the following
        // request. Returns null when no request is pending.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // create and then startCommand mirror what Android does for a started service, here with
        // flags 0 and start id 1.
        service = Robolectric.buildService(KNXService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    /** Waits up to 10 s for the service to connect, running the main looper meanwhile. */
    protected static boolean waitConnected(KNXService s) throws Exception {
        return waitFor(100, s::isConnected);
    }

    /** Checks done every 100 ms, running the main looper meanwhile, at most tries times; its last answer. */
    protected static boolean waitFor(int tries, Callable<Boolean> done) throws Exception {
        // done is checked before each sleep, so a condition that already holds returns at once.
        // The looper runs once more before the final check, so callbacks posted meanwhile are
        // delivered.
        for (int i = 0; i < tries && !done.call(); i++) {
            Thread.sleep(100);
            idle();
        }
        idle();
        return done.call();
    }

    /** Starts the gateway stand-in (optionally "discovery") and returns once it is up. */
    protected void startGateway(String... mode) throws Exception {
        // The script path is resolved against the working directory, so tests must run from the
        // project root.
        ProcessBuilder pb = new ProcessBuilder("bash", new File("stubs/knx-gateway/start.sh").getAbsolutePath());
        if (mode.length > 0) {
            pb.command().add(mode[0]);
        }
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process p = pb.start();
        // The script's first stdout line must be the pid of the process it leaves running. waitFor
        // blocks until the script itself exits, and it must exit with 0.
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        if (p.waitFor() != 0 || line == null) {
            throw new IllegalStateException("gateway stand-in did not start");
        }
        gatewayPid = Long.valueOf(line.trim());
    }

    protected void stopGateway() throws InterruptedException {
        if (gatewayPid != null) {
            // An id whose process has already ended is skipped. Otherwise this waits until the
            // process has exited, so its port is free for the next test.
            ProcessHandle.of(gatewayPid).ifPresent(h -> {
                h.destroy();
                h.onExit().join();
            });
            gatewayPid = null;
        }
    }

    /** A second client of the gateway, on its own local port, to see what the app sent. */
    protected static ProcessCommunicator gatewayClient() throws Exception {
        // Tunnels from local port 3672 to the gateway with NAT off and TP1 settings. The gateway
        // must already be running when this link is created.
        KNXNetworkLinkIP link = new KNXNetworkLinkIP(KNXNetworkLinkIP.TUNNELING,
                new InetSocketAddress("127.0.0.1", 3672),
                new InetSocketAddress("127.0.0.1", GATEWAY_PORT), false, TPSettings.TP1);
        ProcessCommunicator pc = new ProcessCommunicatorImpl(link);
        // A read waits at most 3 seconds for an answer.
        pc.setResponseTimeout(3);
        return pc;
    }

    protected static GroupAddress ga(String address) throws Exception {
        return new GroupAddress(address);
    }

    @After
    public void resetProcessState() throws Exception {
        if (service != null) {
            service.destroy();
            service = null;
        }
        // The link and the communicator are static fields of KNXService, so they are cleared
        // separately from destroying the service.
        if (KNXService.lnk != null) {
            KNXService.lnk.close();
            KNXService.lnk = null;
        }
        KNXService.pc = null;
        stopGateway();
        KNXApplication.setService(null);
        KNXApplication.setActivity(null);
        // Status readers left waiting for a service would otherwise use the next test's one.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each reader is interrupted again every 50 ms until it has ended.
            while (t instanceof KNXStateReader && t.isAlive()) {
                t.interrupt();
                t.join(50);
            }
        }
        KNXApplication.setBusmonitor(null);
        KNXApplication.setDemomode(false);
        KNXApplication.setDebugmode(false);
        KNXApplication.setFirstRun(true);
        // Widget classes keep settings such as NormalTextView's global size in static fields. Each
        // one is reset so that one test's preferences do not carry into the next.
        BigTextView.setToDefault();
        DeviceListLinearLayout.setToDefault();
        GroupAddressListLinearLayout.setToDefault();
        NormalTextView.setToDefault();
        ResizedToggleButton.setToDefault();
        ResizedImageButton.setToDefault();
        RoomDeviceListLinearLayout.setToDefault();
        RoomListLinearLayout.setToDefault();
    }

    protected static <T extends Activity> T started(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
