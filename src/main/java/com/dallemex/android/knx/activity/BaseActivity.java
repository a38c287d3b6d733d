/*
 * Shared base for the app's screens: it sets up the action bar, optionally with a scenario
 * dropdown whose picks open dialogs to edit, run or delete a scenario, builds the common options
 * menu, and shows the KNX connection state with three menu icons. Lifecycle hooks keep
 * KNXApplication's current activity in step, so KNXService is started when a room, device or floor
 * plan screen resumes and stopped when a screen stops without another having resumed. Dialog
 * results arrive through the implemented listener interfaces, and preference changes restart the
 * screen. The update methods pass bus values to the registered list adapter on the UI thread.
 */
package com.dallemex.android.knx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.Params;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.IMyBaseAdapter;
import com.dallemex.android.knx.adapter.ScenarioAdapter;
import com.dallemex.android.knx.fragment.BusmonitorDialogFragment;
import com.dallemex.android.knx.fragment.InfoDialogFragment;
import com.dallemex.android.knx.fragment.ScenarioDecisionDialogFragment;
import com.dallemex.android.knx.fragment.ScenarioEditDialogFragment;
import com.dallemex.android.knx.fragment.ScenarioItemEditDialogFragment;
import com.dallemex.android.knx.fragment.SimpleDecisionDialogFragment;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Scenario;
import com.dallemex.android.knx.model.ScenarioItem;
import com.dallemex.android.knx.service.KNXService;
import com.dallemex.android.knx.utils.ChangeLog;
import com.dallemex.android.knx.widgets.BigTextView;
import com.dallemex.android.knx.widgets.DeviceListLinearLayout;
import com.dallemex.android.knx.widgets.GroupAddressListLinearLayout;
import com.dallemex.android.knx.widgets.NormalTextView;
import com.dallemex.android.knx.widgets.ResizedImageButton;
import com.dallemex.android.knx.widgets.ResizedToggleButton;
import com.dallemex.android.knx.widgets.RoomDeviceListLinearLayout;
import com.dallemex.android.knx.widgets.RoomListLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses decide through isShowDropDownNav whether the scenario dropdown and the scenario_add
 * menu item appear; a screen that shows the dropdown needs a ProjectId long in its intent extras.
 */
public abstract class BaseActivity extends SherlockFragmentActivity implements
        SimpleDecisionDialogFragment.OnDecisionMadeListener,
        ScenarioDecisionDialogFragment.OnScenarioDecisionMadeListener,
        ScenarioEditDialogFragment.OnScenarioEditorFinishedListener,
        ScenarioItemEditDialogFragment.OnScenarioItemEditorFinishedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = BaseActivity.class.getName();

    /**
     * Kept from onCreateOptionsMenu so setConnectionState can toggle the connection icons later;
     * it stays null until the menu has been created.
     */
    protected Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is set up before super.onCreate; if it is null, neither the display
        // options nor the scenario dropdown are applied.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            if (isShowDropDownNav()) {
                showDropDownNav();
            }
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any later preference change reaches onSharedPreferenceChanged, which restarts every
        // screen except MainActivity, until onDestroy unregisters it.
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * True makes onCreate build the scenario dropdown and keeps scenario_add in the options menu;
     * false removes that menu item.
     */
    protected abstract boolean isShowDropDownNav();

    private void showTabsNav() {
        ActionBar ab = getSupportActionBar();
        if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
    }

    private void showStandardNav() {
        ActionBar ab = getSupportActionBar();
        if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    private void showDropDownNav() {
        ActionBar ab = getSupportActionBar();
        // Rebuilds only when list navigation is not already active; initializeScenarios switches
        // the mode itself.
        if (ab.getNavigationMode() != ActionBar.NAVIGATION_MODE_LIST) {
            initializeScenarios();
        }
    }

    /**
     * Opens the scenario editor for the picked id, then reselects the heading at position 0, which
     * the navigation listener ignores, so the dropdown stops showing the picked scenario.
     */
    public void onEditScenario(long dataId) {
        FragmentManager fm           = getSupportFragmentManager();
        ScenarioEditDialogFragment d = ScenarioEditDialogFragment.newInstance(getIntent().getExtras().getLong("ProjectId"), dataId);
        d.show(fm, "scenario_edit_dialog");
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Opens the item editor for the picked scenario; the dropdown is reset to position 0 as in
     * onEditScenario.
     */
    public void onEditScenarioItems(long dataId) {
        FragmentManager fm                 = getSupportFragmentManager();
        ScenarioItemEditDialogFragment d = ScenarioItemEditDialogFragment.newInstance(getIntent().getExtras().getLong("ProjectId"), dataId);
        d.show(fm, "scenario_edit_item_dialog");
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Runs a scenario at once: the dropdown is reset first, then each item is sent to its group
     * address in list order.
     */
    public void onExecuteScenario(long dataId) {
        getSupportActionBar().setSelectedNavigationItem(0);

        // Only items whose group address has DPT 1.001 or 5.001 are sent; any other DPT is skipped
        // without a message.
        Scenario scenario = Scenario.load(Scenario.class, dataId);
        List<ScenarioItem> items = scenario.scenarioItems();

        for (ScenarioItem scenarioItem : items) {

            if ("1.001".equalsIgnoreCase(scenarioItem.groupAddress.getDpt())) {
                // "1" means on. Otherwise Boolean.parseBoolean is true only for "true" in any case,
                // so "0" or "on" switch off.
                KNXApplication.switchLight(scenarioItem.groupAddress.address, "1".equals(scenarioItem.value) || Boolean.parseBoolean(scenarioItem.value));
            } else if ("5.001".equalsIgnoreCase(scenarioItem.groupAddress.getDpt())) {
                // The stored value is read as a whole number, e.g. "75" gives dimmLight(address,
                // 75); a value that is not an integer makes parseInt throw NumberFormatException.
                KNXApplication.dimmLight(scenarioItem.groupAddress.address, Integer.parseInt(scenarioItem.value));
            }
        }
    }

    public void onDeleteScenario(long dataId) {
        String title   = getResources().getString(R.string.scenario_delete_title);
        String message = getResources().getString(R.string.scenario_delete_message);

        FragmentManager fm = getSupportFragmentManager();
        // The request code routes the confirmation to the scenario-delete branch of
        // onPositiveDecision, with the scenario id as data.
        SimpleDecisionDialogFragment simpleDecisionDialogFragment = SimpleDecisionDialogFragment.newInstance(title, message, Params.CODE_DELETE_SCENARIO, dataId);
        simpleDecisionDialogFragment.show(fm, "delete_settings_decision");
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Both editor callbacks rebuild the dropdown so a new or renamed scenario shows up; the
     * scenarioId argument is not used.
     */
    public void onFinishScenarioEditDialog(long scenarioId) {
        initializeScenarios();
    }

    public void onFinishScenarioItemEditDialog(long scenarioId) {
        initializeScenarios();
    }

    /**
     * Builds the dropdown list: position 0 is an unsaved Scenario named from R.string.scenario
     * that serves as a heading, followed by the project's scenarios from Scenario.getAll. Each
     * call installs a new adapter and listener, so the same method also refreshes the list after
     * edits and deletes.
     */
    private void initializeScenarios() {
        ActionBar               ab       = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Needs intent extras; a missing ProjectId key reads as 0.
        Project project = Project.load(Project.class, getIntent().getExtras().getLong("ProjectId"));

        List<Scenario> scenarios = new ArrayList<Scenario>();
        Scenario scenario = new Scenario();
        scenario.name = getResources().getString(R.string.scenario);
        scenarios.add(scenario);
        scenarios.addAll(Scenario.getAll(this, project));

        ScenarioAdapter adapter = new ScenarioAdapter(ab.getThemedContext(), scenarios);
        ab.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {

            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                Log.d(TAG, "Navigation Click: position: " + itemPosition + "; id: " + itemId);

                // Position 0 is the heading and opens nothing; any other position opens the
                // decision dialog for the item id the adapter reports.
                if (itemPosition != 0) {
                    FragmentManager fm               = getSupportFragmentManager();
                    ScenarioDecisionDialogFragment d = ScenarioDecisionDialogFragment.newInstance(itemId);
                    d.show(fm, "scenario_decision_dialog");
                }

                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated from base_menu on each call and then trimmed; subclasses trim it
        // further after calling this method.
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.base_menu, menu);

        if (!isShowDropDownNav()) {
            menu.removeItem(R.id.scenario_add);
        }

        boolean r = super.onCreateOptionsMenu(menu);
        // Stored before setConnectionState so the calls below take effect.
        this.menu = menu;
        // MainActivity always starts with the disconnected icon, even when a service is
        // registered; other screens take the icon from KNXService.isConnected().
        if ((KNXApplication.getService() != null) && !(this instanceof MainActivity)) {
            setConnectionState(KNXApplication.getService().isConnected() ? Params.CODE_CONNECTION_CONNECTED : Params.CODE_CONNECTION_DISCONNECTED);
        } else {
            setConnectionState(Params.CODE_CONNECTION_DISCONNECTED);
        }
        return r;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every listed item counts as handled; only unknown ids fall through to the superclass
        // result.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.about:
                FragmentManager  fm = getSupportFragmentManager();
                InfoDialogFragment d  = InfoDialogFragment.newInstance();
                d.show(fm, "info_dialog");
                break;
            case R.id.floorplan:
                // add instance data
                Intent i = new Intent(this, FloorPlanActivity.class);
                // The current extras, including ProjectId, are copied so the target screen loads
                // the same project; the rooms and devices cases do the same.
                i.putExtras(getIntent().getExtras());
                startActivity(i);
                break;
            case R.id.rooms:
                // add instance data
                i = new Intent(this, RoomActivity.class);
                i.putExtras(getIntent().getExtras());
                startActivity(i);
                break;
            case R.id.devices:
                // add instance data
                i = new Intent(this, DeviceActivity.class);
                i.putExtras(getIntent().getExtras());
                startActivity(i);
                break;
            case R.id.scenario_add:
                fm = getSupportFragmentManager();

                // Passes -1 as the scenario id where onEditScenario passes a picked scenario's id.
                ScenarioEditDialogFragment editDialog = ScenarioEditDialogFragment.newInstance(getIntent().getExtras().getLong("ProjectId"), -1);
                editDialog.show(fm, "scenario_edit_dialog");

                break;
            case R.id.preferences:
                Intent intent = new Intent(this, EditPreferencesActivity.class);
                startActivity(intent);
                break;
            case R.id.clearpreferences:
                clearPreferences();
                break;
            case R.id.busmonitor:
                fm = getSupportFragmentManager();
                BusmonitorDialogFragment dialogFragment = BusmonitorDialogFragment.newInstance();
                dialogFragment.show(fm, "busmonitor_dialog");
                break;
            case R.id.changelog:
                new ChangeLog(this).getFullLogDialog().show();
                break;
            case android.R.id.home:
                // Home starts MainActivity with a fresh intent that carries no project extras.
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void clearPreferences() {
        String title   = getResources().getString(R.string.preferences_clear);
        String message = getResources().getString(R.string.preferences_clear_message);

        FragmentManager fm = getSupportFragmentManager();
        // The request code selects the clear-preferences branch of onPositiveDecision; the -1 data
        // is not read there.
        SimpleDecisionDialogFragment simpleDecisionDialogFragment = SimpleDecisionDialogFragment.newInstance(title, message, Params.CODE_DELETE_SETTINGS, -1);
        simpleDecisionDialogFragment.show(fm, "delete_settings_decision");

    }

    @Override
    public void onPositiveDecision(DialogInterface dialog, int requestCode, long data) {
        // These codes must match the ones given to SimpleDecisionDialogFragment by
        // clearPreferences and onDeleteScenario. Any other code is ignored.
        if (Params.CODE_DELETE_SETTINGS == requestCode) {
            // commit() writes synchronously, so the screen restarted below already reads the
            // cleared values.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.commit();

            // The widget classes keep their own defaults and are reset here because
            // onSharedPreferenceChanged applies no per-key update for a clear.
            BigTextView.setToDefault();
            DeviceListLinearLayout.setToDefault();
            GroupAddressListLinearLayout.setToDefault();
            NormalTextView.setToDefault();
            ResizedToggleButton.setToDefault();
            ResizedImageButton.setToDefault();
            RoomDeviceListLinearLayout.setToDefault();
            RoomListLinearLayout.setToDefault();

            // The screen restarts with its own intent so its views are rebuilt with the defaults.
            Intent i = getIntent();
            finish();
            startActivity(i);
        } else if (Params.CODE_DELETE_SCENARIO == requestCode) {
            // After the delete the dropdown is rebuilt so the scenario disappears from it.
            Scenario.delete(this, data);
            initializeScenarios();
        }
    }

    public void openActivityOrFragment(Intent intent) {
        startActivity(intent);
    }

    /**
     * Converts an intent into fragment arguments: the data URI is stored under the "_uri" key and
     * the extras are copied after it, so an extra also named "_uri" replaces the URI. A null
     * intent yields an empty Bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Inverse of intentToFragmentArguments: the "_uri" entry becomes the intent data and is then
     * removed from the copied extras. Example: an intent with data URI u and extra ProjectId=3
     * becomes arguments {_uri=u, ProjectId=3}, and converting back gives an intent with data u and
     * only ProjectId. A null Bundle gives an empty Intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");

        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the room, device and floor plan screens register as the current activity.
        // MainActivity clears both the activity and the service references, so the check below
        // never starts KNXService from it, and any other subclass leaves the references as they
        // are.
        if (this instanceof RoomActivity || this instanceof DeviceActivity || this instanceof FloorPlanActivity) {
            KNXApplication.setActivity(this);
        } else if (this instanceof MainActivity) {
            KNXApplication.setActivity(null);
            KNXApplication.setService(null);
        }

        Log.d(TAG, "onResume(" + getClass().getName() + "): 1: " + "KNXApp.Activity: " + KNXApplication.getActivity() + "; Serv: " + KNXApplication.getService());
        // KNXService is started only outside demo mode, with a registered activity and no known
        // service; once a service is registered, the connection icon is refreshed instead.
        if (!KNXApplication.isDemomode() && (KNXApplication.getActivity() != null) && (KNXApplication.getService() == null)) {
            Intent serviceIntent = new Intent(this, KNXService.class);
            startService(serviceIntent);
            Log.d(TAG, "onResume(" + getClass().getName() + "): 5");
        } else if (KNXApplication.getService() != null) {
            setConnectionState(KNXApplication.getService().isConnected() ? Params.CODE_CONNECTION_CONNECTED : Params.CODE_CONNECTION_DISCONNECTED);
            Log.d(TAG, "onResume(" + getClass().getName() + "): 10");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on every pause; when moving between screens, the next screen's onResume sets it
        // again before this screen's onStop runs.
        KNXApplication.setActivity(null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop(" + getClass().getName() + "): 1");

        // Worked case: going from RoomActivity to DeviceActivity runs Room.onPause (activity
        // null), Device.onResume (activity Device), then Room.onStop, which sees a non-null
        // activity and keeps the service. Leaving the app runs onPause and then onStop of the same
        // screen with the activity still null, so the service is stopped and the icon is set to
        // disconnected.
        if (KNXApplication.getActivity() == null) {
            KNXApplication.setService(null);
            Intent serviceIntent = new Intent(this,
                    KNXService.class);
            boolean stopped = stopService(serviceIntent);
            setConnectionState(Params.CODE_CONNECTION_DISCONNECTED);
            Log.d(TAG, "onStop(" + getClass().getName() + "): 10: " + stopped);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so a destroyed screen no longer receives
        // preference changes.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Calls made before onCreateOptionsMenu are ignored because menu is still null. A status other
     * than the Params.CODE_CONNECTION_* codes changes nothing.
     */
    public void setConnectionState(int status) {
        Log.d(TAG, "setConnectionState(" + getClass().getName() + "): 1: status: " + status + "; menu: " + (menu != null));
        if (menu != null) {
            MenuItem iProgress = menu.findItem(R.id.connection_progress);
            MenuItem iConnected = menu.findItem(R.id.connection_connected);
            MenuItem iNotConnected = menu.findItem(R.id.connection_disconnected);
            // Each known status leaves exactly one of the three items visible.
            switch (status) {
                case Params.CODE_CONNECTION_PROGRESS:
                    // The progress action view is set again on every call with this status.
                    iProgress.setActionView(R.layout.knx_service_progress);
                    iProgress.setVisible(true);
                    iConnected.setVisible(false);
                    iNotConnected.setVisible(false);
                    break;
                case Params.CODE_CONNECTION_CONNECTED:
                    iProgress.setVisible(false);
                    iConnected.setVisible(true);
                    iNotConnected.setVisible(false);
                    break;
                case Params.CODE_CONNECTION_DISCONNECTED:
                    iProgress.setVisible(false);
                    iConnected.setVisible(false);
                    iNotConnected.setVisible(true);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshes the icons after a configuration change, with the same
        // connected-or-disconnected rule as onResume.
        if (KNXApplication.getService() != null) {
            setConnectionState(KNXApplication.getService().isConnected() ? Params.CODE_CONNECTION_CONNECTED : Params.CODE_CONNECTION_DISCONNECTED);
        } else
            setConnectionState(Params.CODE_CONNECTION_DISCONNECTED);
    }

    /**
     * The adapter call is posted with runOnUiThread so views are touched on the UI thread even
     * when a caller is on another thread. Nothing happens while no adapter is set, and the adapter
     * is looked up again when the runnable runs.
     */
    public void updateSwitchState(final String address, final boolean state) {
        if (getListAdapter() != null) {
            Runnable r = new Runnable() {
                public void run() {
                    getListAdapter().updateSwitchState(address, state);
                }
            };
            runOnUiThread(r);
        }
    }

    /**
     * Same UI-thread posting as updateSwitchState, for a dimmer percentage.
     */
    public void updateDimmerState(final String address, final int percent) {
        if (getListAdapter() != null) {
            Runnable r = new Runnable() {
                public void run() {
                    getListAdapter().updateDimmerState(address, percent);
                }
            };
            runOnUiThread(r);
        }
    }

    /**
     * Same UI-thread posting as updateSwitchState, for a float value.
     */
    public void updateFloatState(final String address, final float value) {
        if (getListAdapter() != null) {
            Runnable r = new Runnable() {
                public void run() {
                    getListAdapter().updateFloatState(address, value);
                }
            };
            runOnUiThread(r);
        }
    }

    /**
     * Same UI-thread posting as updateSwitchState, for an HVAC mode.
     */
    public void updateHVACState(final String address, final int mode) {
        if (getListAdapter() != null) {
            Runnable r = new Runnable() {
                public void run() {
                    getListAdapter().updateHVACState(address, mode);
                }
            };
            runOnUiThread(r);
        }
    }

    private void assignPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        KNXApplication.updateViewsFromPreferences(settings);

        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        // Each changed key is applied, then every screen except MainActivity restarts itself with
        // its original intent. Since Android 11 clear() also reports a null key; clearing is
        // applied by onPositiveDecision.
        if (key == null) {
            return;
        }
        KNXApplication.updateViewsFromPreferences(settings, key);

        if (!(this instanceof MainActivity)) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    public IMyBaseAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(IMyBaseAdapter listAdapter) {
        this.listAdapter = listAdapter;
    }

    /**
     * Set through setListAdapter and null until then, which makes the update methods do nothing.
     */
    private IMyBaseAdapter listAdapter;
}
