/*
 * Drives MainActivity end to end under Robolectric. It covers the first-start upgrade and change
 * log, adding, editing and deleting projects, JSON project import and export, loading a group
 * address CSV, the settings round trip, and the about and change-log menus. Each test works the
 * real UI (menu clicks, long-press context menus, dialog buttons and the app's own file browser),
 * then checks both the shown texts and the stored model. Helpers flatten view trees to text, walk
 * the file browser by name, and describe a whole project as one string, so two projects compare
 * with a single assertEquals.
 */
package com.dallemex.android.knx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.TestSupport;
import com.dallemex.android.knx.fragment.ProjectListFragment;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.FloorPlan;
import com.dallemex.android.knx.model.FloorPlanItem;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;
import com.dallemex.android.knx.model.Scenario;
import com.dallemex.android.knx.model.ScenarioItem;
import com.dallemex.android.knx.widgets.NormalTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    /**
     * The app's default preferences, so values put here are the ones the app reads when it starts.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void startUpgradesOnceAndShowsProjectsAndTheChangeLogOnFirstRun() {
        // Creates an old-layout GroupAddresses table without the dirty column, so the
        // application's start has to upgrade it.
        ActiveAndroid.getDatabase().execSQL("CREATE TABLE GroupAddresses (Id INTEGER PRIMARY KEY AUTOINCREMENT, Address TEXT)");
        // Removing the numeric version key forces the upgrade to run. The size preference checks
        // that start-up also loads the widget settings.
        prefs.edit().remove("PREFS_VERSION_NUMERIC_KEY").putString("textview_normal_size", "20").commit();
        // onCreate is called again by hand so that it runs against the prepared table and
        // preferences.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(20f, NormalTextView.getGlobalSize(), 0f);
        assertEquals(207, prefs.getInt("PREFS_VERSION_NUMERIC_KEY", -1));
        assertTrue(columns("GroupAddresses").contains("dirty") && columns("FloorPlanItem").contains("posX"));

        Project.addProject(null, "Home", "127.0.0.1", "3700", "", "", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Home", texts(list(main)));
        // the row's text colour against the theme's background: 4.5 is the usual minimum contrast
        TypedArray theme = main.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        // Adding 0.05 to each luminance gives the usual contrast ratio, larger over smaller. For
        // example, black on white gives 1.05 / 0.05 = 21.
        float back = Color.luminance(theme.getColor(0, 0)) + 0.05f;
        float text = Color.luminance(((TextView) list(main).getChildAt(0).findViewById(R.id.name)).getCurrentTextColor()) + 0.05f;
        assertTrue(Math.max(back, text) / Math.min(back, text) > 4.5f);
        // The flattened dialog starts with its title and then lists the version sections, newest
        // first.
        String log = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(log, log.startsWith("What's new 2.0.11") && log.contains("2.0.7"));
        ShadowDialog.reset();
        // A second start of the same version must not show the change log again, because firstRun
        // already stored the version.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void projectIsAddedEditedAndDeletedAfterConfirmation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add item opens the project editor as a fragment, and the looper must run before its
        // view exists.
        shadowOf(main).clickMenuItem(R.id.project_add);
        idle();
        View edit = dialogView(main, "dialog_project_edit");
        type(edit, R.id.txtProjectName, "Home");
        type(edit, R.id.txtIPInternal, "127.0.0.1");
        type(edit, R.id.txtPortInternal, "3700");
        type(edit, R.id.txtIPExternal, "1.2.3.4");
        type(edit, R.id.txtPortExternal, "3671");
        type(edit, R.id.txtPhoneIP, "127.0.0.2");
        click(edit, R.id.okButton);
        assertEquals("Home", texts(list(main)));
        Project p = Project.getAll(main).get(0);
        // One string compares all fields at once. Tunnel mode comes out true when the router
        // option is left alone.
        assertEquals("127.0.0.1 3700 1.2.3.4 3671 127.0.0.2 true", p.ipInternal + " " + p.portInternal + " "
                + p.ipExternal + " " + p.portExternal + " " + p.phoneIP + " " + p.tunnelMode);

        // Context menu entry 0 edits a project, entry 1 deletes it and entry 2 loads a group
        // address CSV, as the tests here use them.
        contextItem(list(main), 0, 0);
        edit = dialogView(main, "dialog_project_edit");
        assertEquals("3700", ((EditText) edit.findViewById(R.id.txtPortInternal)).getText().toString());
        type(edit, R.id.txtProjectName, "Office");
        // Clicking the router option turns tunnel mode off, as the reloaded project shows.
        edit.findViewById(R.id.router).performClick();
        click(edit, R.id.okButton);
        assertEquals("Office", texts(list(main)));
        p = Project.load(Project.class, p.getId());
        assertEquals("Office false 127.0.0.2", p.name + " " + p.tunnelMode + " " + p.phoneIP);

        // Delete asks first: the negative button must leave the project in place, and the positive
        // one removes it from both the list and the database.
        contextItem(list(main), 0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Office", texts(list(main)));
        contextItem(list(main), 0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", texts(list(main)));
        assertTrue(Project.getAll(main).isEmpty());
    }

    @Test
    public void projectFileIsImportedExportedAndImportedAgain() throws Exception {
        // The single quotes keep the JSON readable and become double quotes before writing.
        // Scenario address 1/7/7 has no group address in the file.
        write("home.json", ("{'projects':[{'name':'Home','ip_intern':'127.0.0.1','port_intern':'3700','ip_extern':'',"
                + "'port_extern':'','tunnelMode':false,'ip_phone':'127.0.0.1','rooms':[{'name':'Hall','devices':[{'name':"
                + "'Lamp','groupaddresses':[{'address':'1/1/1','addressStatus':'1/1/2','typ':'1.001'},{'address':'1/2/1',"
                + "'typ':'5.001','readStatus':false}]}]}],'scenarios':[{'name':'Evening','items':[{'address':'1/1/1',"
                + "'value':'1'},{'address':'1/7/7','value':'1'}]}],'floorplans':[{'name':'Ground','path':'/plan.png',"
                + "'items':[{'posX':10,'posY':20,'address':'1/2/1'}]}]}]}").replace('\'', '"'));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.project_import);
        pick(main, "home.json");
        assertEquals("Home", texts(list(main)));
        Project first = Project.getAll(main).get(0);
        // Import keeps only scenario items whose address exists in the project. It sets readStatus
        // to true when absent, and uses the address itself as status address when none is given,
        // as 1/2/1 shows.
        assertEquals("Home 127.0.0.1 3700 false 127.0.0.1 R:Hall D:Lamp G:1/1/1 1/1/2 1.001 true G:1/2/1 1/2/1 5.001 false"
                + " S:Evening I:1/1/1=1 F:Ground /plan.png I:10,20 1/2/1", describe(first));

        shadowOf(main).clickMenuItem(R.id.project_export);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "KNXController/KNXController.json").isFile());
        shadowOf(main).clickMenuItem(R.id.project_import);
        // The browser opens in the external storage directory, so the path goes up one level and
        // back down by name into KNXController.
        pick(main, "home.json", "..", Environment.getExternalStorageDirectory().getName(), "KNXController",
                "KNXController.json");
        assertEquals("Home Home", texts(list(main)));
        List<Project> all = Project.getAll(main);
        // List order is not assumed: the re-imported project is the one whose id differs from the
        // first.
        Project second = all.get(all.get(0).getId().equals(first.getId()) ? 1 : 0);
        // Equal descriptions show that export followed by import rebuilds the whole tree.
        assertEquals(describe(first), describe(second));
    }

    @Test
    public void importFileWithoutProjectsFailsAndLeavesTheList() throws Exception {
        Project.addProject(null, "Home", "127.0.0.1", "3700", "", "", true);
        // The key is "project", not "projects", so the file holds no project list.
        File bad = write("bad.json", "{\"project\":[]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProjectListFragment f = (ProjectListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_project_list);
        // Calls the fragment's file callback directly instead of going through the browser.
        f.onChoosenFileDialog(bad.getPath(), ProjectListFragment.CODE_IMPORT);
        idle();
        // The failure starts an ACTION_CHOOSER intent and leaves both list and database unchanged.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Home", texts(list(main)));
        assertEquals(1, Project.getAll(main).size());
    }

    @Test
    public void groupAddressCsvFillsTheImportSpinnerOfTheAddressEditor() throws Exception {
        Project p = Project.addProject(null, "Home", "127.0.0.1", "3700", "", "", true);
        Device lamp = new Device();
        lamp.name = "Lamp";
        lamp.project = p;
        lamp.save();
        // Only two-field rows with an address count. The three-field Blinds row, the blank line,
        // the row with an empty address and the row without separator all drop out, leaving two.
        write("addresses.csv", "Light;1/1/1\nBlinds;1/5/1;up\n\nSwitch;\nno separator\nDimmer;1/2/1\n");
        // With start_with set to DEVICES, tapping a project starts DeviceActivity, which is then
        // built from the recorded intent.
        prefs.edit().putString("start_with", "DEVICES").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        contextItem(list(main), 0, 2);
        pick(main, "addresses.csv");

        shadowOf(list(main)).performItemClick(0);
        DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Context entry 3 on the device opens the group address editor, whose import spinner lists
        // the CSV rows as "address - name".
        contextItem((AbsListView) devices.findViewById(android.R.id.list), 0, 3);
        Spinner spinner = (Spinner) dialogView(devices, "dialog_groupaddress_edit").findViewById(R.id.txtGroupAddressImport);
        assertEquals(2, spinner.getCount());
        assertEquals("1/1/1 - Light", spinner.getItemAtPosition(0));
        assertEquals("1/2/1 - Dimmer", spinner.getItemAtPosition(1));
    }

    @Test
    public void settingsAreExportedAndImportedWithTheirTypes() {
        prefs.edit().putString("textview_normal_size", "20").putInt("textview_normal_color", Color.RED)
                .putBoolean("debug_mode", true).putFloat("f", 1.5f).putLong("l", 5000000000L).putString("gateway", "10.0.0.1:3671").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings_export);
        // All keys and the static copies are cleared, so only the import can bring the values
        // back.
        SharedPreferences.Editor e = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            e.remove(key);
        }
        e.commit();
        NormalTextView.setToDefault();
        KNXApplication.setDebugmode(false);

        shadowOf(main).clickMenuItem(R.id.settings_import);
        pick(main, "KNXController", "KNXController.pref");
        Map<String, ?> all = prefs.getAll();
        assertEquals("20", all.get("textview_normal_size"));
        assertEquals(Integer.valueOf(Color.RED), all.get("textview_normal_color"));
        assertEquals(Boolean.TRUE, all.get("debug_mode"));
        assertEquals(Float.valueOf(1.5f), all.get("f"));
        assertEquals(Long.valueOf(5000000000L), all.get("l"));
        assertEquals("10.0.0.1:3671", all.get("gateway"));
        // The import also applies the values to the running app, not only to the stored
        // preferences.
        assertEquals(20f, NormalTextView.getGlobalSize(), 0f);
        assertTrue(KNXApplication.isDebugmode());
    }

    @Test
    public void aboutAndFullChangeLogOpenFromTheMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.about);
        idle();
        // The about dialog is a DialogFragment tagged info_dialog, while the change log is a plain
        // dialog found through ShadowDialog.
        Dialog about = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("info_dialog")).getDialog();
        String text = texts(about.getWindow().getDecorView());
        assertTrue(text, text.startsWith("About This app") && text.contains("Phone IP: "));
        shadowOf(main).clickMenuItem(R.id.changelog);
        String log = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(log, log.startsWith("Change log 2.0.11") && log.contains("2.0.7"));
    }

    private static ListView list(BaseActivity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static View dialogView(BaseActivity a, String tag) {
        // Dialogs shown as fragments are found by tag; their view exists only once the fragment
        // transaction has run.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        // Runs the looper so the click's posted work has happened before the next assertion.
        idle();
    }

    /** Long-presses a row and picks an entry of the context menu that opens. */
    private static void contextItem(AbsListView list, int row, int item) {
        list.getChildAt(row).performLongClick();
        // The context menu shows as an AlertDialog with a list, so entries are chosen by position.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        idle();
    }

    /** In the open file browser, taps the named entries (".." the row up) one after another, then "choose". */
    private static void pick(BaseActivity a, String... names) {
        idle();
        View browser = dialogView(a, "dialog_filebrowser");
        ListView files = (ListView) browser.findViewById(R.id.lstDirectoryContent);
        for (String name : names) {
            idle();
            int pos = 0;
            // A null row stands for the row up and matches ".."; every other row is a File matched
            // by name.
            while (files.getItemAtPosition(pos) == null ? !name.equals("..")
                    : !name.equals(((File) files.getItemAtPosition(pos)).getName())) {
                pos++;
            }
            shadowOf(files).performItemClick(pos);
        }
        click(browser, R.id.chooseBtn);
    }

    private static File write(String name, String content) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        // Files go to external storage, where the app's file browser can reach them.
        FileWriter w = new FileWriter(f);
        w.write(content);
        w.close();
        return f;
    }

    /** The texts shown in a view tree, separated by spaces. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // isShown also requires every ancestor to be visible, so hidden parts of the tree add
        // nothing.
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText().toString().trim()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
        }
        // Whitespace runs collapse to one space, so an empty tree gives "" and nested texts join
        // as "a b".
        return sb.toString().replaceAll("\\s+", " ").trim();
    }

    private static List<String> columns(String table) {
        Cursor c = ActiveAndroid.getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(1));
        }
        c.close();
        return names;
    }

    private static String describe(Project p) {
        StringBuilder sb = new StringBuilder(p.name + " " + p.ipInternal + " " + p.portInternal + " " + p.tunnelMode
                + " " + p.phoneIP);
        for (Room r : p.rooms()) {
            sb.append(" R:").append(r.name);
            for (Device d : r.devices()) {
                sb.append(" D:").append(d.name);
                for (GroupAddress g : d.groupAddresses()) {
                    sb.append(" G:" + g.address + " " + g.addressStatus + " " + g.dpt + " " + g.readStatus);
                }
            }
        }
        for (Scenario s : p.scenarios()) {
            sb.append(" S:").append(s.name);
            for (ScenarioItem i : s.scenarioItems()) {
                sb.append(" I:" + i.groupAddress.address + "=" + i.value);
            }
        }
        for (FloorPlan f : p.floorplans()) {
            sb.append(" F:" + f.name + " " + f.path);
            for (FloorPlanItem i : f.floorplanItems()) {
                sb.append(" I:" + i.posX + "," + i.posY + " " + i.groupAddress.address);
            }
        }
        return sb.toString();
    }
}
