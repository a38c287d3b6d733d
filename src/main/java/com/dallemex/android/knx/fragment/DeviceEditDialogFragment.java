/*
 * Dialog that creates or edits a device of a project. The arguments carry the device id, the
 * project id and the id of the fragment to notify. onAttach resolves the listener. onCreateView
 * fills the fields when a stored device is found for the id. OK copies the fields into the device,
 * links it to the project, saves it, dismisses the dialog and then calls the listener. Cancel only
 * dismisses.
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
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.Project;

public class DeviceEditDialogFragment extends SherlockDialogFragment {

    /**
     * Stays null for a new device until OK creates one.
     */
    private Device mEditDevice = null;

    /** The activity or fragment that hosts this dialog must
     * implement this interface in order to be notified when editing is finished. */
    public interface OnDeviceEditorFinishedListener {
        public void onFinishDeviceEditDialog();
    }
    
    private OnDeviceEditorFinishedListener mListener = null;
    
    /**
     * Pass -1 as deviceId to create a new device. This factory always puts listener_fragment_id,
     * so onAttach looks for a listener fragment rather than the activity for dialogs built here.
     */
    public static DeviceEditDialogFragment newInstance(long projectId, long deviceId, int listenerFragmentId) {
        DeviceEditDialogFragment frag = new DeviceEditDialogFragment();
        Bundle args = new Bundle();
        args.putInt("listener_fragment_id", listenerFragmentId);
        args.putLong("DeviceId", deviceId);
        args.putLong("ProjectId", projectId);
        frag.setArguments(args);
        return frag;
    }

    // Resolve the OnDeviceEditorFinishedListener from the listener fragment or the host activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, otherwise this cast throws.
        FragmentActivity fragActivity = (FragmentActivity) activity;
        if (getArguments().containsKey("listener_fragment_id")) {
            Fragment frag = fragActivity.getSupportFragmentManager().findFragmentById(getArguments().getInt("listener_fragment_id"));
            // Verify that the listener fragment implements the callback interface
            try {
            	mListener = (OnDeviceEditorFinishedListener) frag;
            } catch (ClassCastException e) {
                // The fragment doesn't implement the interface, throw exception
                throw new ClassCastException(frag + " must implement the OnDeviceEditorFinishedListener interface.");
            }
        } else {
            // Verify that the host activity implements the callback interface
            try {
            	mListener = (OnDeviceEditorFinishedListener) activity;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(activity + " must implement the OnDeviceEditorFinishedListener interface.");
            }
        }
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_device_edit, container);
        // The title starts as "add" and changes to "edit" below when a stored device is found.
        getDialog().setTitle(R.string.device_add);

        // Load the device to edit; -1 means a new device
        long deviceId = getArguments() != null ? getArguments().getLong("DeviceId") : -1;
        
        // If loading yields null, the dialog behaves as it does for a new device.
        mEditDevice = deviceId == -1 ? null : Device.load(Device.class, deviceId);
        if (mEditDevice != null) {
			EditText deviceName = (EditText) view.findViewById(R.id.txtDeviceName);
			deviceName.setText(mEditDevice.name);

			EditText deviceTyp = (EditText) view.findViewById(R.id.txtDeviceTyp);
			deviceTyp.setText(mEditDevice.typ);

			getDialog().setTitle(R.string.device_edit);
        }
        
        Button okBtn = (Button) view.findViewById(R.id.okButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditDevice == null) {
                    // The new device is only created when OK is pressed, so Cancel leaves nothing
                    // in the store.
                    mEditDevice = new Device();
                }

                EditText deviceName = (EditText) view.findViewById(R.id.txtDeviceName);
                EditText deviceTyp = (EditText) view.findViewById(R.id.txtDeviceTyp);

                mEditDevice.name = deviceName.getText().toString();
                mEditDevice.typ = deviceTyp.getText().toString();
                // The project is loaded again from the ProjectId argument, so the device is linked
                // to that project on edit as well as on create.
                mEditDevice.project = Project.load(Project.class, getArguments().getLong("ProjectId"));
                mEditDevice.save();

                dismiss();

                // The listener runs after dismiss, so any reload it starts happens with the dialog
                // already closing.
                mListener.onFinishDeviceEditDialog();
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }
}
