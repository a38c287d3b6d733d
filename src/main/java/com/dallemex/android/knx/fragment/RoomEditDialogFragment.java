/*
 * Shows a dialog that creates a room or renames an existing one within a project. It uses the same
 * argument and listener pattern as the room assign dialog. newInstance stores the ids, onAttach
 * resolves the listener fragment or activity, and onCreateView loads the room and wires the
 * buttons. OK saves the room and then notifies the listener so the caller reloads.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;

public class RoomEditDialogFragment extends SherlockDialogFragment {

	public interface OnRoomEditorFinishedListener {
		void onFinishRoomEditDialog();
	}
	
	private OnRoomEditorFinishedListener mListener = null;

	public RoomEditDialogFragment() {
		mListener = null;
	}

	/**
	 * A roomId of -1 opens the dialog in add mode, and RoomFragment passes -1 for its add menu
	 * item. listenerFragmentId is the id of the fragment that receives the finish callback.
	 */
	public static RoomEditDialogFragment newInstance(long projectId, long roomId, int listenerFragmentId) {
	    RoomEditDialogFragment frag = new RoomEditDialogFragment();
	    Bundle args = new Bundle();
	    args.putInt("listener_fragment_id", listenerFragmentId);
	    args.putLong("RoomId", roomId);
	    args.putLong("ProjectId", projectId);
	    frag.setArguments(args);
	    return frag;
	}
	
	/**
	 * The listener is resolved from the fragment whose id is in the arguments, or from the
	 * activity if that key is absent. A wrong type is rethrown as a ClassCastException that names
	 * the object.
	 */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    FragmentActivity fragActivity = (FragmentActivity) activity; 

        if (getArguments().containsKey("listener_fragment_id")) { 
            Fragment frag = fragActivity.getSupportFragmentManager() 
                  .findFragmentById(getArguments().getInt("listener_fragment_id"));
            try {
                mListener = (OnRoomEditorFinishedListener) frag;
            } catch (ClassCastException e) { 
                throw new ClassCastException(frag + " must implement the OnRoomEditorFinishedListener interface.");
            }
        } else { 
            try {
                mListener = (OnRoomEditorFinishedListener) activity;
            } catch (ClassCastException e) { 
                throw new ClassCastException(activity + " must implement the OnRoomEditorFinishedListener interface.");
            }
        }
	}

	private Room mEditRoom = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.room_edit_dialog, container);
        
        getDialog().setTitle(R.string.room_add);
        
        // RoomId -1 keeps add mode and the room_add title. Any other id loads the room, prefills
        // its name and switches the title to room_edit.
        Long roomId = getArguments() != null ? getArguments().getLong("RoomId") : null;
        mEditRoom = roomId == -1 ? null : Room.load(Room.class, roomId);
        
        if (mEditRoom != null) {
        	EditText roomName = (EditText) view.findViewById(R.id.txtRoomName);
            roomName.setText(mEditRoom.name);
            
        	getDialog().setTitle(R.string.room_edit);
        }
        
        Button okBtn = (Button) view.findViewById(R.id.okButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In add mode a new Room is created when OK is pressed. The name is whatever the
				// field holds, even an empty string. The project is reloaded from the arguments
				// and set before each save.
				if (mEditRoom == null) {
					mEditRoom = new Room();
				}
				
				EditText roomName = (EditText) view.findViewById(R.id.txtRoomName);
				mEditRoom.name = roomName.getText().toString();
				mEditRoom.project = Project.load(Project.class, getArguments().getLong("ProjectId"));
				mEditRoom.save();
				
				// The dialog is dismissed first, then the listener runs loadList so the new or
				// renamed room appears.
				RoomEditDialogFragment.this.dismiss();
				mListener.onFinishRoomEditDialog();
			}
		});
        
        Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel discards the typed name and sends no callback.
				RoomEditDialogFragment.this.dismiss();
			}
		});
		
		return view;
	}
}
