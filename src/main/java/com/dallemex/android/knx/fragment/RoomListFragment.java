/*
 * Shows the project's rooms in a flat list. Tapping a room replaces the device pane with a
 * RoomDeviceListFragment for that room, and a long press offers the edit, delete and assign
 * actions inherited from RoomFragment. loadList rebuilds the adapter and reopens the device list
 * of the selected room, if there is one.
 */
package com.dallemex.android.knx.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.RoomListAdapter;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.utils.ExceptionHelper;

public class RoomListFragment extends RoomFragment {

	private static final String TAG = RoomListFragment.class.getName();
	
	private ListView mListView;
	/**
	 * The adapter is kept so context menu positions can be mapped to room ids, and every loadList
	 * replaces it.
	 */
	private RoomListAdapter adapter;
	
	public static RoomListFragment newInstance(long projectId) {
	    RoomListFragment f = new RoomListFragment();

	    Bundle args = new Bundle();
	    args.putLong("ProjectId", projectId);
	    f.setArguments(args);

	    return f;
	}
	
	public RoomListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_room_list, container, false);

		mListView = (ListView) root.findViewById(android.R.id.list);
		mProject = Project.load(Project.class, getArguments().getLong("ProjectId"));

		loadList();
		
		registerForContextMenu(mListView);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// The row's adapter id is used as the room id.
				showDeviceList(id);
			}
		});
		
		return root;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.room_context_menu, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { 		
		boolean handled = true;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			View targetView = info.targetView;
			int pos = mListView.getPositionForView(targetView);
			// A pressed view that is no longer in the list gives INVALID_POSITION, and the
			// selection is then reported as not handled.
			if (pos == AdapterView.INVALID_POSITION) {
				handled = false;
			} else {
				// The id comes from the menu info's position rather than from pos.
				long id = adapter.getItemId(info.position);

				switch (item.getItemId()) {
				case R.id.edit:
					editRoom(id);
					break;
				case R.id.delete:
					deleteRoom(id);
					break;
				case R.id.assign:
					assignDevice(id);
					break;
				default:
					handled = super.onContextItemSelected(item);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and mailed through ExceptionHelper, and the superclass result
			// is returned.
			Log.e(TAG, e.getMessage(), e);
			ExceptionHelper.getInstance().mailException(e, getActivity());

			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void loadList() {
		adapter = new RoomListAdapter(getActivity(), createGroupList());
		mListView.setAdapter(adapter);

		// After edits or assignments, the selected room's device list is opened again so the pane
		// shows the saved state.
		if (mCurrentRoomId != -1) {
			showDeviceList(mCurrentRoomId);
		}
	}

	private void showDeviceList(long roomId) {
		FragmentManager fm = getFragmentManager();

		RoomDeviceListFragment f = RoomDeviceListFragment.newInstance(mProject.getId(), roomId);

		// replace keeps a single device list in the fragment_device_list container and tags it
		// with the same name.
		fm.beginTransaction()
		.replace(R.id.fragment_device_list, f, "fragment_device_list")
		.commit();
	}
}
