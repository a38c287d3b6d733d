/*
 * Provides the shared base for the room screens: it holds the project and the selected room id and
 * receives the edit, assign and decision dialog callbacks. Subclasses set mProject in onCreateView
 * and implement loadList. Menu actions open dialogs with this.getId(), which lets each dialog find
 * this fragment again in onAttach. Each finishing callback calls loadList to rebuild the
 * subclass's list.
 */
package com.dallemex.android.knx.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dallemex.android.knx.Params;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RoomFragment extends SherlockFragment 
										implements RoomEditDialogFragment.OnRoomEditorFinishedListener, 
													SimpleDecisionDialogFragment.OnDecisionMadeListener,
													RoomAssignDialogFragment.OnRoomAssignFinishedListener {

	protected Project mProject;
	/**
	 * -1 means no room is selected. assignDevice sets this field, RoomListFragment.loadList and
	 * createSimpleChildList read it, and deleting the selected room resets it.
	 */
	protected long mCurrentRoomId = -1;

    public RoomFragment() {
        // Empty constructor required for fragment subclasses
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs only on first creation, when it enables the options menu and retains the
        // instance. A retained fragment keeps mProject and mCurrentRoomId across configuration
        // changes.
        if (savedInstanceState == null) {
    		mProject = Project.load(Project.class, getArguments().getLong("ProjectId"));
        	setHasOptionsMenu(true);
            setRetainInstance(true);
        }
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	
    	// room_menu is inflated only if room_add is not already in the menu, so several room
    	// fragments on screen don't add duplicate items.
    	if(menu.findItem(R.id.room_add) == null) {
    		inflater.inflate(R.menu.room_menu, menu);
    	}
    	
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	
    	boolean handled = true;
    	
    	switch (item.getItemId()) {
    	// Refresh sets every group address of every device in the project to "0", marks it dirty
    	// and saves it, then reloads. The reload starts a new KNXStateReader.
    	case R.id.refresh:
			List<Device> devices = Device.getAll(getActivity(), mProject);
			for ( Device device : devices ) {
				List<GroupAddress> groupAddresses = device.groupAddresses();
				for ( GroupAddress groupAddress : groupAddresses ) {
					groupAddress.value = "0";
					groupAddress.dirty = true;
					groupAddress.save();
				}
			}
			
			loadList();
			
			break;
		case R.id.room_add:
			// Passing -1 opens the edit dialog in add mode.
			editRoom(-1L);
			break;
		default:
	        handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
    
    protected List<Room> createGroupList() {
        List<Room> result = mProject.rooms();

        return result;
    }

    protected List<Collection<? extends Device>> createChildList() {
        ArrayList<Collection<? extends Device>> result = new ArrayList<Collection<? extends Device>>();
        
        List<Room> rooms = mProject.rooms(); 
        	for ( Room room : rooms ) {  
        		List<Device> devices = room.devices();
	        	result.add(devices);
        }
        
        
        return result;
    }
    
    protected List<Device> createSimpleChildList() {
    	// mCurrentRoomId must already name an existing room; RoomDeviceListFragment sets it from
    	// its arguments before calling this method.
    	Room room = Room.load(Room.class, mCurrentRoomId);
    	
        List<Device> devices = room.devices();

        return devices;
    }
    
    protected void editRoom(long id) {
        FragmentManager fm = getFragmentManager();
        
        // this.getId() is the id the dialog uses in findFragmentById to call
        // onFinishRoomEditDialog on this fragment.
        RoomEditDialogFragment.newInstance(mProject.getId(), id, this.getId()). // passes own id as listener
        					show(fm, "dialog_room_edit");
	}
    
    @Override
	public void onFinishRoomEditDialog() {
		loadList();
	}
    
    protected void deleteRoom(long id) {
    	String title = getResources().getString(R.string.room_delete_title);
    	String message = getResources().getString(R.string.room_delete_message);
    	FragmentManager fm = getFragmentManager();
    	// The request code and room id travel with the decision dialog and come back in
    	// onPositiveDecision as requestCode and data.
    	SimpleDecisionDialogFragment.newInstance(title, message, Params.CODE_DELETE_ROOM, id, this.getId()). // passes own id as listener
					show(fm, "delete_room_decision");
    }
    
    private void doDeleteRoom(long id) {
    	Room.delete(getActivity(), id);
    }
    
    protected void assignDevice(long id) {
    	// The chosen room is remembered so that RoomListFragment's reload after the dialog reopens
    	// that room's device list.
    	mCurrentRoomId = id;
        FragmentManager fm = getFragmentManager();
        RoomAssignDialogFragment.newInstance(mProject.getId(), id, this.getId()). // passes own id as listener
        					show(fm, "dialog_room_assign");
    }
    
	@Override
	public void onFinishRoomAssignDialog() {
		loadList();
	}
	
	@Override
	public void onPositiveDecision(DialogInterface dialog, int requestCode, long data) {
		// The list reloads after any positive decision, even for other codes.
		if (Params.CODE_DELETE_ROOM == requestCode) {
			doDeleteRoom(data);
			// The deleted room's devices are not reopened by the reload
			if (data == mCurrentRoomId) {
				mCurrentRoomId = -1;
			}
		}
		loadList();
	}
    
	/**
	 * Subclasses rebuild their adapter here. The dialog callbacks and the refresh item call it.
	 */
	protected abstract void loadList();
}
