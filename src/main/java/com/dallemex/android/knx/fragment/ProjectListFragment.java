/*
 * Lists stored projects and starts a chosen project. Starting a project resets every group address
 * value, copies the connection settings into static KNXService fields, and opens the room, device
 * or floor plan activity named by the "start_with" preference. The fragment also hosts the project
 * edit, file browser and delete decision dialogs. Each dialog is created with
 * R.id.fragment_project_list so its callback comes back here, and a request code tells which
 * import a chosen file is for. On first run, with autostart enabled, the last started project is
 * opened automatically.
 */
package com.dallemex.android.knx.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.Params;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.activity.DeviceActivity;
import com.dallemex.android.knx.activity.FloorPlanActivity;
import com.dallemex.android.knx.activity.RoomActivity;
import com.dallemex.android.knx.adapter.ValueAdapter;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.service.KNXService;
import com.dallemex.android.knx.utils.ExceptionHelper;
import com.dallemex.android.knx.utils.PreferenceUtils;
import com.dallemex.android.knx.utils.ProjectUtils;

import java.io.File;
import java.util.List;

import tuwien.auto.calimero.knxnetip.KNXnetIPConnection;

public class ProjectListFragment extends SherlockListFragment implements
    ProjectEditDialogFragment.OnProjectEditorFinishedListener,
    FileBrowserDialogFragment.OnFileBrowserChoosenListener,
    SimpleDecisionDialogFragment.OnDecisionMadeListener
{
  private static final String TAG = ProjectListFragment.class.getName();

  /**
   * These codes are passed to the file browser and returned in onChoosenFileDialog to tell
   * project, group address and settings imports apart.
   */
  public static final int CODE_SETTINGS_IMPORT = 31;
  public static final int CODE_GA_IMPORT       = 32;
  public static final int CODE_IMPORT          = 33;

  /**
   * Set when the group address import context item is chosen and read later by
   * doImportGroupAddresses once a file has been picked; it carries the target project across the
   * file dialog.
   */
  private Project          choosenProject      = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_project_list, container);

    loadList();
    setHasOptionsMenu(true);
    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    registerForContextMenu(getListView());
    super.onActivityCreated(savedInstanceState);
    SharedPreferences p = PreferenceManager
        .getDefaultSharedPreferences(getActivity());
    boolean autostart = p.getBoolean("autostart", false);
    // Autostart happens only on the first run. The first-run flag is cleared in every case below,
    // so coming back to this list does not start a project again.
    if (autostart && KNXApplication.isFirstRun())
    {
      // The stored id is an int, as written by startProject, which casts the long project id.
      int projectId = p.getInt("autostart_project_id", -1);
      Project project = Project.load(Project.class, projectId);
      if (project != null)
      {
        KNXApplication.setFirstRun(false);
        startProject(projectId);
      }
    }
    KNXApplication.setFirstRun(false);
  }

  void loadList()
  {
    List<Project> projects = Project.getAll(getActivity());
    ValueAdapter adapter = new ValueAdapter(getActivity(), projects);
    setListAdapter(adapter);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    startProject(id);
  }

  private void startProject(long id)
  {
    Intent intent = null;
    SharedPreferences p = PreferenceManager
        .getDefaultSharedPreferences(getActivity());
    // The default is "ROOMS"; "DEVICES" and "FLOORPLANS" choose the other two activities.
    String value = p.getString("start_with", "ROOMS");
    if ("ROOMS".equals(value))
    {
      intent = new Intent(getActivity(), RoomActivity.class);
    }
    else if ("DEVICES".equals(value))
    {
      intent = new Intent(getActivity(), DeviceActivity.class);
    }
    else if ("FLOORPLANS".equals(value))
    {
      intent = new Intent(getActivity(), FloorPlanActivity.class);
    }
    intent.putExtra("ProjectId", id);
    Log.d(TAG, "Start projectid: " + id + "; intent: "
        + intent.getExtras().hashCode());

    // reset group address values
    Project project = Project.load(Project.class, id);
    // Every group address of every device in the project is set to "0", marked dirty and saved one
    // at a time before the activity starts.
    List<Device> devices = Device.getAll(getActivity(), project);
    for (Device device : devices)
    {
      List<GroupAddress> groupAddresses = device.groupAddresses();
      for (GroupAddress groupAddress : groupAddresses)
      {
        groupAddress.value = "0";
        groupAddress.dirty = true;
        groupAddress.save();
      }
    }

    try
    {
      // The standard KNXnet/IP port is set first. If portInternal fails to parse, the exception is
      // ignored and the standard port stays. These KNXService fields are static and shared by the
      // whole process.
      KNXService.PORT = KNXnetIPConnection.DEFAULT_PORT;
      KNXService.HOST = project.ipInternal;
      KNXService.PHONEIP = project.phoneIP;
      KNXService.TUNNELMODE = project.tunnelMode;
      // Parsed last, so a parse failure leaves HOST, PHONEIP and TUNNELMODE already set; for
      // example "3671x" throws and PORT keeps the default.
      KNXService.PORT = Integer.parseInt(project.portInternal);
    }
    catch (Exception e)
    {
    }

    // A null or empty host stops the start and shows an error, even though the group address
    // values have already been reset.
    if (KNXService.HOST != null && KNXService.HOST.length() > 0)
    {
      boolean autostart = p.getBoolean("autostart", false);
      if (autostart)
      {
        SharedPreferences.Editor editor = p.edit();
        // The project is remembered for autostart only when autostart is on and the host is
        // usable.
        editor.putInt("autostart_project_id", (int) id);
        editor.commit();
      }
      startActivity(intent);
    }
    else
    {
      Toast.makeText(getActivity(), R.string.error_no_project_host,
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.project_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handled items return true, including "about", which does nothing here.
    boolean result = true;
    switch (item.getItemId())
    {
      case R.id.project_add:
        editProject(-1);
        break;
      case R.id.project_import:
        startFileBrowser(CODE_IMPORT);
        break;
      case R.id.project_export:
        exportProject();
        break;
      case R.id.settings_import:
        startFileBrowser(CODE_SETTINGS_IMPORT);
        break;
      case R.id.settings_export:
        exportSettings();
        break;
      case R.id.about:
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    getActivity().getMenuInflater().inflate(R.menu.project_context_menu,
        menu);
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean result;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
        .getMenuInfo();
    switch (item.getItemId())
    {
      case R.id.edit:
        // info.id is the row id of the long-pressed item and is used as the project id.
        editProject(info.id);
        result = true;
        break;
      case R.id.delete:
        deleteProject(info.id);
        result = true;
        break;
      case R.id.gaimport:
        choosenProject = Project
            .load(Project.class, info.id);
        startFileBrowser(CODE_GA_IMPORT);
        result = true;
        break;
      default:
        result = super.onContextItemSelected(item);
        break;
    }

    return result;
  }

  private void startFileBrowser(int startedFrom)
  {
    FragmentManager fm = getFragmentManager();
    // Passing R.id.fragment_project_list makes the dialog report back to this fragment, and
    // startedFrom is handed back in onChoosenFileDialog.
    FileBrowserDialogFragment newFragment = FileBrowserDialogFragment
        .newInstance(startedFrom, R.id.fragment_project_list);
    newFragment.show(fm, "dialog_filebrowser");
  }

  public void doImportProject(String path)
  {
    try
    {
      ProjectUtils.importProject(getActivity(), path);
      Toast.makeText(getActivity(), R.string.project_import_info,
          Toast.LENGTH_LONG).show();
      // The list is reloaded here and again in onChoosenFileDialog, so a successful import reloads
      // it twice.
      loadList();
    }
    catch (Exception e)
    {
      ExceptionHelper.getInstance().mailException(e, getActivity());
    }
  }

  public void doImportGroupAddresses(String path)
  {
    try
    {
      // Imports into choosenProject, which was set when the group address import was chosen from
      // the context menu.
      ProjectUtils.importGroupAddresses(getActivity(), path, choosenProject);
      Toast.makeText(getActivity(), R.string.project_import_info,
          Toast.LENGTH_LONG).show();
      loadList();
    }
    catch (Exception e)
    {
      ExceptionHelper.getInstance().mailException(e, getActivity());
    }
  }

  private void exportProject()
  {
    try
    {
      ProjectUtils.exportProject(getActivity().getBaseContext());
      Toast.makeText(getActivity(), R.string.project_export_info,
          Toast.LENGTH_LONG).show();
    }
    catch (Exception e)
    {
      ExceptionHelper.getInstance().mailException(e, getActivity());
    }
  }

  private void exportSettings()
  {
    try
    {
      File sdCard = Environment.getExternalStorageDirectory();
      // Writes to a KNXController folder on external storage; the mkdirs result is not checked, so
      // an existing folder is reused.
      File dir = new File(sdCard.getAbsolutePath() + "/KNXController");
      dir.mkdirs();
      File file = new File(dir, "KNXController.pref");
      PreferenceUtils.exportSharedPreferences(getActivity(), file);
      Resources r = getActivity().getResources();
      Toast.makeText(
          getActivity(),
          r.getString(R.string.settings_export_info) + ": "
              + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
    }
    catch (Exception e)
    {
      ExceptionHelper.getInstance().mailException(e, getActivity());
    }
  }

  public void doImportSettings(String path)
  {
    try
    {
      PreferenceUtils.importSharedPreferences(getActivity(), path);
      Toast.makeText(getActivity(), R.string.project_import_info,
          Toast.LENGTH_LONG).show();
      SharedPreferences prefs = PreferenceManager
          .getDefaultSharedPreferences(getActivity());
      // After import, the new preferences are applied to the application's views.
      KNXApplication.updateViewsFromPreferences(prefs);
    }
    catch (Exception e)
    {
      ExceptionHelper.getInstance().mailException(e, getActivity());
    }
  }

  private void editProject(long id)
  {
    FragmentManager fm = getFragmentManager();
    ProjectEditDialogFragment dialog = ProjectEditDialogFragment.newInstance(
        id, R.id.fragment_project_list);
    dialog.show(fm, "dialog_project_edit");
  }

  @Override
  public void onFinishProjectEditDialog()
  {
    loadList();
  }

  @Override
  public void onChoosenFileDialog(String path, int startedFrom)
  {
    if (startedFrom == CODE_IMPORT)
    {
      doImportProject(path);
    }
    else if (startedFrom == CODE_GA_IMPORT)
    {
      doImportGroupAddresses(path);
    }
    else if (startedFrom == CODE_SETTINGS_IMPORT)
    {
      doImportSettings(path);
    }
    // The list is reloaded after any file choice, even for an unknown code or a failed import.
    loadList();
  }

  /**
   * Request code sent with the delete dialog and compared in onPositiveDecision.
   */
  private final int DELETE_PROJECT_DECISION = Params.CODE_DELETE_PROJECT;

  private void deleteProject(long id)
  {
    String title = getResources().getString(R.string.project_delete_title);
    String message = getResources().getString(R.string.project_delete_message);
    FragmentManager fm = getFragmentManager();

    // The project id travels as the dialog's data value and comes back in onPositiveDecision.
    SimpleDecisionDialogFragment dialog = SimpleDecisionDialogFragment
        .newInstance(title, message,
            DELETE_PROJECT_DECISION, id, R.id.fragment_project_list);
    dialog.show(fm, "delete_project_decision");
  }

  private void doDeleteProject(long id)
  {
    Project.delete(getActivity(), id);
  }

  @Override
  public void onPositiveDecision(DialogInterface dialog, int requestCode,
      long data)
  {
    // Other request codes delete nothing, but the list is still reloaded.
    if (DELETE_PROJECT_DECISION == requestCode)
    {
      doDeleteProject(data);
    }
    loadList();
  }
}
