/*
 * Follows the path from the project list to a live gateway connection. It stores a project aimed
 * at the local gateway and clicks the first row of MainActivity's list. It then starts the
 * RoomActivity that the click requests and watches the action bar's connection item. That item
 * goes from disconnected to progress when the requested KNXService starts, and to connected once
 * the service connects. shownState reads BaseActivity's private menu by reflection to tell which
 * of the three connection items is visible.
 */
package com.dallemex.android.knx.service;

import android.content.Intent;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.TestSupport;
import com.dallemex.android.knx.activity.BaseActivity;
import com.dallemex.android.knx.activity.MainActivity;
import com.dallemex.android.knx.activity.RoomActivity;
import com.dallemex.android.knx.model.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartProjectTest extends TestSupport {

    @Test
    public void tapOnProjectOpensRoomsAndConnectsToTheGateway() throws Exception {
        startGateway();
        Project p = Project.addProject(null, "Home", "127.0.0.1", String.valueOf(GATEWAY_PORT), "", "", true);
        // save() runs again after phoneIP is set, so the stored row holds the loopback address and
        // not only this object.
        p.phoneIP = "127.0.0.1";
        p.save();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Row 0 has to be the project added above for the next started activity to be its
        // RoomActivity.
        shadowOf(list).performItemClick(0);

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), next.getComponent().getClassName());
        RoomActivity rooms = Robolectric.buildActivity(RoomActivity.class, next).setup().get();
        // No service has been started yet, so disconnected must be shown; startRequestedService
        // then starts the service the activity asked for.
        assertEquals(R.id.connection_disconnected, shownState(rooms));
        KNXService service = startRequestedService();
        assertNotNull(service);
        // Straight after the start the item is progress; waitConnected must return true, after
        // which the application holds this same service instance and connected is shown.
        assertEquals(R.id.connection_progress, shownState(rooms));
        assertTrue(waitConnected(service));
        assertTrue(KNXApplication.getService() == service);
        assertEquals(R.id.connection_connected, shownState(rooms));
        // A direct testConnection to the same gateway still answers while the service holds its
        // connection.
        assertTrue(service.testConnection("127.0.0.1", GATEWAY_PORT, true, false));
    }

    /** The one connection item that BaseActivity.setConnectionState left visible in the action bar. */
    static int shownState(BaseActivity a) throws Exception {
        // The field name must match BaseActivity's private menu exactly, or getDeclaredField
        // throws NoSuchFieldException and the test fails.
        Field f = BaseActivity.class.getDeclaredField("menu");
        f.setAccessible(true);
        Menu menu = (Menu) f.get(a);
        int shown = 0;
        for (int id : new int[] { R.id.connection_progress, R.id.connection_connected, R.id.connection_disconnected }) {
            if (menu.findItem(id).isVisible()) {
                // A second visible item fails here, so exactly one item may show; 0 is returned
                // when none is visible.
                assertEquals(0, shown);
                shown = id;
            }
        }
        return shown;
    }
}
