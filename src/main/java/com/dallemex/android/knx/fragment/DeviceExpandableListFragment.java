/*
 * Shows a project's devices as the groups of an expandable list, with their group addresses as the
 * children. The adapter is stored on the BaseActivity, and both the list and the context-menu
 * handler read it back from there. A long press on a group offers edit, delete, room assignment
 * and adding a group address. On a child, the add and assign entries are removed, and edit and
 * delete act on the group address. Each loadList builds a new adapter and starts a KNXStateReader
 * over the group address lists.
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
import com.dallemex.android.knx.adapter.DeviceExpandableListAdapter;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.service.KNXStateReader;
import com.dallemex.android.knx.utils.ExceptionHelper;

import java.util.Collection;
import java.util.List;

public class DeviceExpandableListFragment extends DeviceFragment {
	private static final String TAG = DeviceExpandableListFragment.class.getName();

    private ExpandableListView mExpandableListView;

    /**
     * The project id is the only argument. DeviceFragment reads it again in onActivityCreated.
     */
    public static DeviceExpandableListFragment newInstance(
            long projectId) {
        DeviceExpandableListFragment frag = new DeviceExpandableListFragment();
        Bundle args = new Bundle();

        args.putLong("ProjectId", projectId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_expandablelist,
                container, false);

        mExpandableListView = (ExpandableListView) root
                .findViewById(android.R.id.list);
        // Loaded here as well, because loadList below runs in onCreateView, before
        // onActivityCreated, and it needs mProject.
        mProject = Project.load(Project.class, getArguments()
                .getLong("ProjectId"));
        loadList();

        // Long presses on the list now open the menu built in onCreateContextMenu.
        registerForContextMenu(mExpandableListView);

        return root;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.device_context_menu,
                menu);

        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        // All entries are inflated first. Child rows then lose the two that apply only to devices.
        if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == ExpandableListView
                .getPackedPositionType(info.packedPosition)) {
            // It is a child
            menu.removeItem(R.id.groupaddress_add);
            menu.removeItem(R.id.assign);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        try {
            // Ignore context menu events whose target view is not part of this list
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
                    .getMenuInfo();
            // A view that does not belong to this list gives INVALID_POSITION here, and returning
            // false lets other handlers process the item.
            int flatPos = mExpandableListView.getPositionForView(info.targetView);
            if (flatPos == AdapterView.INVALID_POSITION) {
                result = false;
            } else {
                int type = ExpandableListView
                        .getPackedPositionType(info.packedPosition);
                int groupPos = ExpandableListView
                        .getPackedPositionGroup(info.packedPosition);
                int childPos = ExpandableListView
                        .getPackedPositionChild(info.packedPosition);

                DeviceExpandableListAdapter adapter = (DeviceExpandableListAdapter) ((BaseActivity) getActivity())
                        .getListAdapter();

                // The group id is used as the device id in both branches. For a child row, id is
                // the child's id and is used as a group address id.
                long deviceId = adapter.getGroupId(groupPos);
                long id = type == ExpandableListView.PACKED_POSITION_TYPE_GROUP ? adapter
                        .getGroupId(groupPos) : adapter.getChildId(groupPos,
                        childPos);

                if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // It is a group
                    switch (item.getItemId()) {
                        case R.id.edit:
                            editDevice(id);
                            break;
                        case R.id.delete:
                            deleteDevice(id);
                            break;
                        case R.id.assign:
                            assignRoom(id);
                            break;
                        case R.id.groupaddress_add:
                            // Passes -1 as the group address id, together with the device of the
                            // pressed row.
                            editGroupAddress(deviceId, -1);
                            break;
                        default:
                            result = super.onContextItemSelected(item);
                            break;
                    }
                } else {
                    // It is a child
                    switch (item.getItemId()) {
                        case R.id.edit:
                            editGroupAddress(deviceId, id);
                            break;
                        case R.id.delete:
                            deleteGroupAddress(id);
                            break;
                        default:
                            result = super.onContextItemSelected(item);
                            break;
                    }
                }
            }
        } catch (Exception e) {
			// Any failure is logged and mailed, and the item then falls back to the default
			// handling.
			Log.e(TAG, e.getMessage(), e);
            ExceptionHelper.getInstance().mailException(e, getActivity());
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    protected void loadList() {
        // This list goes to the state reader. The adapter gets its own list from a second
        // createChildList call.
        List<Collection<? extends GroupAddress>> childList = createChildList();
        ((BaseActivity) getActivity())
                .setListAdapter(new DeviceExpandableListAdapter(getActivity(),
                        createGroupList(), createChildList()));
        mExpandableListView.setAdapter((ExpandableListAdapter) ((BaseActivity) getActivity())
                .getListAdapter());

        // A new reader is started on every reload with the current group address lists.
        KNXStateReader reader = new KNXStateReader();
        reader.setDeviceExpandableList(childList);
        reader.start();
    }
}
