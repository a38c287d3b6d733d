/*
 * Shows the project's rooms as expandable groups with each room's devices as children, and offers
 * a context menu on room rows. onCreateView loads the project, builds the adapter through loadList
 * and registers the list for context menus. onContextItemSelected turns the packed list position
 * into a room id and passes it to RoomFragment's editRoom, deleteRoom or assignDevice. Those
 * methods open dialogs whose callbacks call loadList again.
 */
package com.dallemex.android.knx.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.activity.BaseActivity;
import com.dallemex.android.knx.adapter.RoomExpandableListAdapter;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.service.KNXStateReader;
import com.dallemex.android.knx.utils.ExceptionHelper;

import java.util.Collection;
import java.util.List;

public class RoomExpandableListFragment extends RoomFragment {

	private static final String TAG = RoomExpandableListFragment.class.getName();

	private ExpandableListView mExpandableListView;
	
	public static RoomExpandableListFragment newInstance(long projectId) {
	    RoomExpandableListFragment f = new RoomExpandableListFragment();

	    Bundle args = new Bundle();
	    args.putLong("ProjectId", projectId);
	    f.setArguments(args);

	    return f;
	}
	
	public RoomExpandableListFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_expandablelist, container, false);

		mExpandableListView = (ExpandableListView) root.findViewById(android.R.id.list);
		mProject = Project.load(Project.class, getArguments().getLong("ProjectId"));
		
		loadList();
		
		registerForContextMenu(mExpandableListView);
		
		return root;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    getActivity().getMenuInflater().inflate(R.menu.room_context_menu, menu);
	    
	    // Long-pressing a device (child) row removes the edit, delete and assign items, so the
	    // room actions only apply to room rows.
	    ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

	    int type = ExpandableListView.getPackedPositionType(info.packedPosition);
	    
	    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
	    	menu.removeItem(R.id.edit);
	    	menu.removeItem(R.id.delete);
	    	menu.removeItem(R.id.assign);
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { 		
	    try {
	    	ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

		    View targetView = info.targetView;
			int pos = mExpandableListView.getPositionForView(targetView);
			// If the pressed view is no longer in the list, for example after a reload, the
			// selection is not handled.
			if (pos == AdapterView.INVALID_POSITION) {
			    return false;
			}
			
		    int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		    int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		    int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		    
		    RoomExpandableListAdapter adapter = (RoomExpandableListAdapter) ((BaseActivity) getActivity()).getListAdapter();
		    
		    // The packed position is split into type, group and child. For example, the second
		    // device of the third room gives type CHILD, groupPos 2 and childPos 1, and its id
		    // comes from getChildId; group rows use getGroupId.
		    long id = type == ExpandableListView.PACKED_POSITION_TYPE_GROUP ? adapter.getGroupId(groupPos) : adapter.getChildId(groupPos, childPos) ;
		    
		    // Only room rows dispatch actions; selections on child rows fall through to the
		    // superclass call at the end.
		    if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
		    	switch (item.getItemId()) {
			    case R.id.edit:
			    	editRoom(id);
			        return true;
			    case R.id.delete:
			    	deleteRoom(id);
			        return true;
			    case R.id.assign:
			    	assignDevice(id);
			        return true;
			    default:
			        return super.onContextItemSelected(item);
		    	}
		    }
		    
	    } catch (Exception e) {
	    	// Any failure is logged and passed to ExceptionHelper to be mailed, and the method
	    	// then returns the superclass result.
	    	Log.e(TAG, e.getMessage(), e);
	    	ExceptionHelper.getInstance().mailException(e, getActivity());
	    }   
	    return super.onContextItemSelected(item);
	}
	
	@Override
	protected void loadList() {
		// createChildList runs twice, once here for the reader and once for the adapter, so the
		// reader and the adapter get separate outer lists built from the same rooms.
		List<Collection<? extends Device>> childList = createChildList();

		((BaseActivity) getActivity()).setListAdapter(new RoomExpandableListAdapter(getActivity(), createGroupList(), createChildList()));
		mExpandableListView.setAdapter((ExpandableListAdapter) ((BaseActivity) getActivity()).getListAdapter());

		KNXStateReader r = new KNXStateReader();
		r.setRoomExpandableList(childList);
	    r.start();
	}
}
