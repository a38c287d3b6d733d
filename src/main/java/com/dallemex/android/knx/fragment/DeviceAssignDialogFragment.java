/*
 * Loads the project, the device and the project's rooms when the dialog is built, and shows the
 * room names as single-choice items. On OK it stores the chosen room on the device and tells the
 * listener. The listener is looked up on attach from the arguments that newInstance writes, so it
 * is found again after the fragment is re-created. onCreateDialog needs only the two ids from
 * those same arguments.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Room;

import java.util.List;

/**
 * Dialog listing the rooms of a project, one of which can be chosen for the device. The device's
 * current room is preselected. On OK the chosen room is saved; cancel changes nothing.
 */
public class DeviceAssignDialogFragment extends SherlockDialogFragment {

	public interface OnDeviceAssignFinishedListener {
		void onFinishDeviceAssignDialog();
	}

	private OnDeviceAssignFinishedListener mListener = null;

	/**
	 * Position of the chosen room in the list, -1 while none is chosen.
	 */
	private int mSelected = -1;

	public DeviceAssignDialogFragment() {
		// The framework needs a public no-argument constructor to re-create the fragment, so every
		// input travels in the arguments bundle.
		mListener = null;
	}

	/**
	 * listenerFragmentId is the id of the fragment to notify; onAttach looks it up again by that id.
	 */
	public static DeviceAssignDialogFragment newInstance(long projectId, long deviceId, int listenerFragmentId) {
		DeviceAssignDialogFragment frag = new DeviceAssignDialogFragment();
		Bundle args = new Bundle();
		args.putInt("listener_fragment_id", listenerFragmentId);
		args.putLong("DeviceId", deviceId);
		args.putLong("ProjectId", projectId);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * With listener_fragment_id the fragment with that id is used, otherwise the activity. Either
	 * must implement OnDeviceAssignFinishedListener or attach fails with ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FragmentActivity fragActivity = (FragmentActivity) activity;

		// The arguments must be set, because getArguments is used without a null check.
		// newInstance always writes this key, so the activity branch runs only for arguments built
		// another way.
		if (getArguments().containsKey("listener_fragment_id")) {
			Fragment frag = fragActivity.getSupportFragmentManager()
					.findFragmentById(getArguments().getInt("listener_fragment_id"));
			try {
				// If no fragment has that id, frag is null and the cast of null succeeds, so
				// mListener ends up null instead of an exception being thrown.
				mListener = (OnDeviceAssignFinishedListener) frag;
			} catch (ClassCastException e) {
				throw new ClassCastException(frag + " must implement the OnDeviceAssignFinishedListener interface.");
			}
		} else {
			try {
				mListener = (OnDeviceAssignFinishedListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity + " must implement the OnDeviceAssignFinishedListener interface.");
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Project project = Project.load(Project.class, getArguments().getLong("ProjectId"));
		final Device device = Device.load(Device.class, getArguments().getLong("DeviceId"));
		// The room order here is the order of the choice items, so mSelected indexes this list.
		final List<Room> rooms = Room.getAll(getActivity(), project);

		String[] names = new String[rooms.size()];
		for (int i = 0; i < rooms.size(); i++) {
			names[i] = rooms.get(i).getName();
			// Rooms are compared by id, not by reference. A device with no room leaves mSelected
			// at -1.
			if (device.room != null && rooms.get(i).getId().equals(device.room.getId())) {
				mSelected = i;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.assign);
		// With -1 as the checked item, no entry is ticked at first. A tap only records the
		// position, and the room is applied on OK.
		builder.setSingleChoiceItems(names, mSelected, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mSelected = which;
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no room chosen the device keeps the room it has.
				if (mSelected >= 0) {
					device.room = rooms.get(mSelected);
					device.save();
				}
				// Called even when no room was chosen, so the listener hears about every OK.
				mListener.onFinishDeviceAssignDialog();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
