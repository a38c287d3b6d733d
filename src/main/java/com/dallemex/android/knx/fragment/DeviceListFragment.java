/*
 * Shows a project's devices in a list and drives two panes beside it. Tapping a row puts that
 * device's group address list into the list pane, and a long press opens a context menu to edit,
 * delete, assign a room or add a group address. onCreateView loads the project from the
 * "ProjectId" argument and finds the ListView before loadList builds the adapter, so both must be
 * set first. The inherited mCurrentDeviceId is set when a device is edited, and each later
 * loadList reopens that device's address list.
 */
package com.dallemex.android.knx.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.DeviceListAdapter;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.utils.ExceptionHelper;

public class DeviceListFragment extends DeviceFragment {

	private static final String TAG = DeviceListFragment.class.getName();

	private DeviceListAdapter adapter;
	private ListView mListView;

	/**
	 * The project id travels in the arguments Bundle, which survives fragment recreation, so
	 * onCreateView can always reload the project from it.
	 */
	public static DeviceListFragment newInstance(long projectId) {
		DeviceListFragment f = new DeviceListFragment();

		Bundle args = new Bundle();
		args.putLong("ProjectId", projectId);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_device_list, container, false);
		mListView = (ListView) root.findViewById(android.R.id.list);

		// mProject is assigned here, before loadList runs on the next line.
		mProject = Project.load(Project.class, getArguments().getLong("ProjectId"));

		loadList();
		// A long press on a row then goes through onCreateContextMenu to build the menu and
		// onContextItemSelected to act on it.
		registerForContextMenu(mListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id comes from the adapter's getItemId for the tapped row and is used as the
				// device id.
				showGroupAddressList(id);
			}

		});

		return root;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.device_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// getPositionForView returns INVALID_POSITION when the pressed row is no longer part of
			// the list. In that case false is returned and no action runs.
			int listPos = mListView.getPositionForView(info.targetView);
			if (listPos == AdapterView.INVALID_POSITION) {
				ret = false;
			} else {
				// info.position indexes the adapter; listPos was only used to check that the row
				// is still in the list.
				long id = adapter.getItemId(info.position);

				switch (item.getItemId()) {
				case R.id.edit:
					editDevice(id);
					// Storing the id makes every later loadList reopen this device's group address
					// list.
					mCurrentDeviceId = id;
					break;
				case R.id.delete:
					deleteDevice(id);
					break;
				case R.id.assign:
					assignRoom(id);
					break;
				case R.id.groupaddress_add:
					showGroupAddressEdit(id, -1);
					break;
				default:
					// Menu ids not handled here go to the superclass, whose answer becomes the
					// return value.
					ret = super.onContextItemSelected(item);
					break;
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			ExceptionHelper.getInstance().mailException(e, getActivity());
			// After any exception is logged and mailed, the superclass decides the return value
			// instead of the true set at the start.
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	protected void loadList() {
		adapter = new DeviceListAdapter(getActivity(), createGroupList());
		mListView.setAdapter(adapter);

		// Any stored id other than -1 rebuilds the address pane for the last edited device after
		// the list is reloaded.
		if (mCurrentDeviceId != -1)
			showGroupAddressList(mCurrentDeviceId);
	}

	/**
	 * The editor pane is looked up by the tag that showGroupAddressEdit gives it and removed, so
	 * an open editor does not stay next to a newly chosen device's list. The list fragment then
	 * replaces whatever is in its container.
	 */
	private void showGroupAddressList(long deviceId) {
		FragmentManager fm = getFragmentManager();

		if (fm.findFragmentByTag("fragment_groupaddress_edit") != null)
			fm.beginTransaction().remove(fm.findFragmentByTag("fragment_groupaddress_edit")).commit();

		GroupAddressListFragment f = GroupAddressListFragment.newInstance(deviceId);

		fm.beginTransaction().replace(R.id.fragment_groupaddress_list, f, "fragment_groupaddress_list")
				.commit();
	}

	/**
	 * Puts the editor into its own container under the tag that showGroupAddressList removes.
	 * getId() hands this fragment's id to the editor.
	 */
	private void showGroupAddressEdit(long deviceId, long groupaddressId) {
		FragmentManager fm = getFragmentManager();

		GroupAddressEditDialogFragment f = GroupAddressEditDialogFragment.newInstance(deviceId,
				groupaddressId, getId());

		fm.beginTransaction().replace(R.id.fragment_groupaddress_edit, f, "fragment_groupaddress_edit")
				.commit();
	}

}
