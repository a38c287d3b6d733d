/*
 * Shows a dialog that lists a project's devices with checkboxes and, when OK is pressed, writes
 * each device's room assignment back to storage. newInstance puts the project id, room id and
 * listener fragment id into the arguments. onAttach uses those arguments to find the listener,
 * either the fragment with that id or the host activity. onCreateView loads the room and project,
 * fills the adapter and wires both buttons. OK saves every listed device, dismisses the dialog and
 * then calls the listener; Cancel only dismisses.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.CheckBoxifiedTextListAdapter;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;

import java.util.List;

public class RoomAssignDialogFragment extends SherlockDialogFragment {

	private static final String TAG = RoomAssignDialogFragment.class.getName();
	
	public interface OnRoomAssignFinishedListener {
		void onFinishRoomAssignDialog();
	}
	
	private OnRoomAssignFinishedListener mListener = null;
		
	public RoomAssignDialogFragment() {
		mListener = null;
	}
	
	/**
	 * The listener is passed as a fragment id rather than a reference, so it survives in the
	 * arguments and onAttach looks it up again through the support fragment manager.
	 */
	public static RoomAssignDialogFragment newInstance(long projectId, long roomId, int listenerFragmentId) {
		RoomAssignDialogFragment frag = new RoomAssignDialogFragment();
	    Bundle args = new Bundle();
	    args.putInt("listener_fragment_id", listenerFragmentId);
	    args.putLong("RoomId", roomId);
	    args.putLong("ProjectId", projectId);
	    frag.setArguments(args);
	    return frag;
	}
	
	/**
	 * The host must be a FragmentActivity, or the cast throws. This method always includes the
	 * listener key when it comes from newInstance, so the activity branch only runs for instances
	 * built with other arguments.
	 */
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    FragmentActivity fragActivity = (FragmentActivity) activity; 

        if (getArguments().containsKey("listener_fragment_id")) { 
            Fragment frag = fragActivity.getSupportFragmentManager() 
                  .findFragmentById(getArguments().getInt("listener_fragment_id"));
            try {
                mListener = (OnRoomAssignFinishedListener) frag;
            } catch (ClassCastException e) { 
                // The cast failure is rethrown with a message that names the object that was
                // expected to implement the listener.
                throw new ClassCastException(frag + " must implement the OnRoomAssignFinishedListener interface.");
            }
        } else { 
            try {
                mListener = (OnRoomAssignFinishedListener) activity;
            } catch (ClassCastException e) { 
                throw new ClassCastException(activity + " must implement the OnRoomAssignFinishedListener interface.");
            }
        }
	}

	private Room mEditRoom = null;
	private Project mProject = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_assign_list, container);
        
        getDialog().setTitle(R.string.assign);
        
        // A RoomId of -1 means no room, which leaves mEditRoom null, so checked devices are saved
        // with no room; any other id is loaded from storage.
        Long rId = getArguments() != null ? getArguments().getLong("RoomId") : null;
        mEditRoom = rId == -1 ? null : Room.load(Room.class, rId);
		
		Long pId = getArguments() != null ? getArguments().getLong("ProjectId") : null;
        mProject = pId == -1 ? null : Project.load(Project.class, pId);
        
        final ListView listview = (ListView) view.findViewById(R.id.checkboxifiedlist); 
        List<Device> devices = Device.getAssignedAndUnassignedToRoom(getActivity(), mProject, mEditRoom);
        final CheckBoxifiedTextListAdapter adapter = new CheckBoxifiedTextListAdapter(getActivity(), 0);
        
        for (Device device : devices){
        	adapter.addItem(device);
        }
        listview.setAdapter(adapter);
        
        Button okBtn = (Button) view.findViewById(R.id.okButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each device is reloaded by id instead of saving the adapter's copy, and its
				// project is set to mProject. Checked devices get mEditRoom; unchecked ones get
				// null, which detaches them from whatever room they had.
				List<Device> items = adapter.getItems();
                for (Device device : items) {
                    Device dev = Device.load(Device.class, device.getId());
                    dev.project = mProject;
                    
                    if (device.getChecked()) {
                    	dev.room = mEditRoom;
                    	dev.save();
                    } else {
                    	dev.room = null;
                    	dev.save();
                    	// The reload after saving only feeds the debug log line below.
                    	dev = Device.load(Device.class, device.getId());
                        Log.d(TAG, "Device - room: " + dev.room);
                    }
                }
				
				// The dialog is dismissed before the listener is notified; RoomFragment's callback
				// then runs loadList.
				RoomAssignDialogFragment.this.dismiss();
				mListener.onFinishRoomAssignDialog();
			}
		});
        
        Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel saves nothing and does not notify the listener.
				RoomAssignDialogFragment.this.dismiss();
			}
		});
		
		return view;
	}
}
