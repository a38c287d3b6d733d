/*
 * Lists the devices of one room and starts a KNXStateReader over the same list. onCreateView loads
 * the project from the arguments and calls loadList. RoomFragment also calls loadList after its
 * dialogs finish and after a refresh.
 */
package com.dallemex.android.knx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.activity.BaseActivity;
import com.dallemex.android.knx.adapter.RoomDeviceListAdapter;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.service.KNXStateReader;

import java.util.List;

public class RoomDeviceListFragment extends RoomFragment {

	private static final String TAG = RoomDeviceListFragment.class.getName();

	private ListView mListView;
	
	/**
	 * ProjectId and RoomId go into the arguments. loadList reads RoomId back on every reload.
	 */
	public static RoomDeviceListFragment newInstance(long projectId, long roomId) {
	    RoomDeviceListFragment f = new RoomDeviceListFragment();

	    Bundle args = new Bundle();
	    args.putLong("ProjectId", projectId);
	    args.putLong("RoomId", roomId);
	    f.setArguments(args);

	    return f;
	}
	
	public RoomDeviceListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_roomdevice_list, container, false);

		mListView = (ListView) root.findViewById(android.R.id.list);
		mProject = Project.load(Project.class, getArguments().getLong("ProjectId"));
		
		loadList();
		
		return root;
	}
	
	@Override
	protected void loadList() {
		// The room id is reset from the arguments on every reload, so createSimpleChildList always
		// loads this fragment's room, even if assignDevice changed the inherited field.
		mCurrentRoomId = getArguments().getLong("RoomId");
		
		List<Device> childList = createSimpleChildList();

		((BaseActivity) getActivity()).setListAdapter(new RoomDeviceListAdapter(getActivity(), childList));
		mListView.setAdapter((ListAdapter) ((BaseActivity) getActivity()).getListAdapter());

		// Each reload starts a new reader, which receives the same device list the adapter
		// displays.
		KNXStateReader r = new KNXStateReader();
		r.setRoomDeviceList(childList);
	    r.start();
	}
}
