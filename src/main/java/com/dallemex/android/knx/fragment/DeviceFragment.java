/*
 * Common base for fragments that list a project's devices and their group addresses. It owns the
 * options menu with add device and refresh. It opens the device edit, delete confirmation, group
 * address edit and room assign dialogs, passing its own fragment id so they call back into it.
 * After each callback it calls the subclass's loadList to rebuild the display. Deletion happens
 * only in onPositiveDecision, after the user confirms.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DeviceFragment extends SherlockFragment implements
        DeviceEditDialogFragment.OnDeviceEditorFinishedListener,
        SimpleDecisionDialogFragment.OnDecisionMadeListener,
        GroupAddressEditDialogFragment.OnGroupAddressEditorFinishedListener,
        DeviceAssignDialogFragment.OnDeviceAssignFinishedListener {
    /**
     * Id of the device whose group address was edited last. It goes back to -1 when that device is
     * deleted.
     */
    protected long mCurrentDeviceId = -1;
    /**
     * On a fresh start it is set in onActivityCreated. Because the instance is retained, the field
     * keeps its value when the activity is recreated.
     */
    protected Project mProject;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);

        // When there is saved state, the menu flag and mProject are not set here again.
        if (savedInstanceState == null) {
            long id = getArguments().getLong("ProjectId");
            mProject = Project.load(Project.class, id);
            setHasOptionsMenu(true);

            setRetainInstance(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This guard keeps the device menu from being inflated twice when its entries are already
        // present.
        if (menu.findItem(R.id.device_add) == null) {
            inflater.inflate(R.menu.device_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.device_add:
                editDevice(-1);
                break;
            case R.id.refresh:
                // Refresh resets every group address of the project to value "0", marks it dirty
                // and saves it, then rebuilds the list.
                List<Device> devices = Device.getAll(getActivity(), mProject);
                for (Device device : devices) {
                    List<GroupAddress> groupAddresses = device
                            .groupAddresses();
                    for (GroupAddress groupAddress : groupAddresses) {
                        groupAddress.value = "0";
                        groupAddress.dirty = true;
                        groupAddress.save();
                    }
                }
                loadList();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Both this method and createChildList build from mProject.devices(), so child list i holds
     * the group addresses of device i.
     */
    protected List<Device> createGroupList() {
        List<Device> result = mProject.devices();
        return result;
    }

    protected List<Collection<? extends GroupAddress>> createChildList() {
        ArrayList<Collection<? extends GroupAddress>> result = new ArrayList<Collection<? extends GroupAddress>>();

        List<Device> devices = mProject.devices();
        for (Device device : devices) {
            List<GroupAddress> groupAddresses = device.groupAddresses();
            result.add(groupAddresses);
        }

        return result;
    }

    protected void editDevice(long id) {
        FragmentManager fm = getFragmentManager();
        // getId() tells the dialog which fragment to call back.
        DeviceEditDialogFragment.newInstance(mProject.getId(), id, getId()).show(fm,
                "dialog_device_edit");
    }

    @Override
    public void onFinishDeviceEditDialog() {
        loadList();
    }

    protected void deleteDevice(long id) {
        String title = getResources().getString(R.string.device_delete_title);
        String message = getResources().getString(R.string.device_delete_message);

        FragmentManager fm = getFragmentManager();
        // The device id travels through the decision dialog as its data and returns in
        // onPositiveDecision.
        SimpleDecisionDialogFragment.newInstance(title, message,
                Params.CODE_DELETE_DEVICE, id, getId()).show(fm,
                "delete_device_decision");
    }

    private void doDeleteDevice(long id) {
        Device.delete(getActivity(), id);
    }

    protected void deleteGroupAddress(long id) {
        String title = getResources().getString(
                R.string.groupaddress_delete_title);
        String message = getResources().getString(
                R.string.groupaddress_delete_message);

        FragmentManager fm = getFragmentManager();
        // Same round trip as deleteDevice, but with the group address request code.
        SimpleDecisionDialogFragment.newInstance(title, message,
                Params.CODE_DELETE_GROUPADDRESS, id, getId()).show(fm,
                "delete_groupaddress_decision");
    }

    private void doDeleteGroupAddress(long id) {
        GroupAddress.delete(getActivity(), id);
    }

    @Override
    public void onPositiveDecision(DialogInterface dialog, int requestCode,
            long data) {
        // Any other request code only reloads.
        if (Params.CODE_DELETE_DEVICE == requestCode) {
            doDeleteDevice(data);
            // The deleted device's group addresses are not reopened by the reload
            if (data == mCurrentDeviceId) {
                mCurrentDeviceId = -1;
            }
        } else if (Params.CODE_DELETE_GROUPADDRESS == requestCode) {
            doDeleteGroupAddress(data);
        }
        loadList();
    }

    protected void editGroupAddress(long deviceId, long gaId) {
        FragmentManager fm = getFragmentManager();
        GroupAddressEditDialogFragment.newInstance(deviceId, gaId, getId()).show(fm,
                "dialog_groupaddress_edit");
    }

    @Override
    public void onFinishGroupAddressEditDialog(long deviceId, long groupaddressId) {
        // Remembers the device whose addresses were just edited.
        mCurrentDeviceId = deviceId;
        loadList();
    }

    protected void assignRoom(long deviceId) {
        FragmentManager fm = getFragmentManager();
        DeviceAssignDialogFragment.newInstance(mProject.getId(), deviceId, getId()).show(fm,
                "dialog_device_assign");
    }

    @Override
    public void onFinishDeviceAssignDialog() {
        loadList();
    }

    /**
     * Must rebuild the displayed list. It is called after each dialog result and after a refresh.
     */
    protected abstract void loadList();
}
