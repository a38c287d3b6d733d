/*
 * A dialog that lists the group addresses of all devices returned for the project, sorted, for one
 * floor plan. The adapter receives the floor plan, that list and the listener. onAttach picks the
 * listener, either the fragment whose id is in the arguments or the activity, before onCreateView
 * hands it to the adapter. This class calls neither listener method itself; its own buttons only
 * dismiss the dialog or are hidden.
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
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.FloorPlanChooseAdapter;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.FloorPlan;
import com.dallemex.android.knx.model.FloorPlanItem;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FloorPlanChooseDialogFragment extends SherlockDialogFragment {

	private FloorPlan mFloorPlan;
	private Project mProject;
	private ExpandableListView mExpandableListView;

	/**
	 * Interface implemented to receive results.
	 */
	public interface OnFloorPlanChoosenListener {
		/**
		 * Takes the id of a chosen group address; the other method takes a floor plan item to
		 * delete.
		 */
		public void onChoosenFloorPlanItemDialog(long groupaddressId);

		public void onChoosenFloorPlanItemDeleteDialog(FloorPlanItem floorplanItem);
	}

	private OnFloorPlanChoosenListener mListener;

	/**
	 * Create a new instance of this dialog
	 */
	public static FloorPlanChooseDialogFragment newInstance(long projectId, long floorplanId,
	        int listenerFragmentId) {
		FloorPlanChooseDialogFragment frag = new FloorPlanChooseDialogFragment();

		Bundle args = new Bundle();
		args.putInt("listener_fragment_id", listenerFragmentId);
		args.putLong("ProjectId", projectId);
		args.putLong("FloorPlanId", floorplanId);

		frag.setArguments(args);

		return frag;
	}

	/** Activity attached */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FragmentActivity fragActivity = (FragmentActivity) activity;

		// newInstance always stores this key, so the activity branch is only reached by instances
		// built some other way.
		if (getArguments().containsKey("listener_fragment_id")) {
			Fragment frag = fragActivity.getSupportFragmentManager().findFragmentById(
			        getArguments().getInt("listener_fragment_id"));

			// Verify that the parentFragment host implements the callback
			// interface
			try {
				mListener = (OnFloorPlanChoosenListener) frag;
			} catch (ClassCastException e) {
				// The fragment does not implement the listener.
				throw new ClassCastException(frag
				        + " must implement the OnFloorPlanChoosenListener interface.");
			}
		} else {
			try {
				mListener = (OnFloorPlanChoosenListener) activity;
			} catch (ClassCastException e) {
				// The Activity does not implement the listener.
				throw new ClassCastException(activity
				        + " must implement the OnFloorPlanChoosenListener interface.");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_floorplan_choose, container);

		// Load items for floor plan
		Long floorPlanId = getArguments() != null ? getArguments().getLong("FloorPlanId") : null;
		mFloorPlan = FloorPlan.load(FloorPlan.class, floorPlanId);

		// Get project
		long pId = getArguments() != null ? getArguments().getLong("ProjectId") : null;
		// A project id of -1 leaves mProject null for the Device.getAll call below.
		mProject = pId == -1l ? null : Project.load(Project.class, pId);

		ListView listview = (ListView) view.findViewById(R.id.checkboxifiedlist);

		List<GroupAddress> groupAddresses = new ArrayList<GroupAddress>();

		// The group addresses of every returned device are pooled into one list. Collections.sort
		// then orders it by GroupAddress's natural ordering.
		List<Device> devices = Device.getAll(getActivity(), mProject);
		for (Device device : devices) {
			groupAddresses.addAll(device.groupAddresses());
		}

		Collections.sort(groupAddresses);

		// mListener must already be set by onAttach, since the adapter gets it here.
		FloorPlanChooseAdapter adapter = new FloorPlanChooseAdapter(getActivity(), mFloorPlan, groupAddresses, mListener);

		listview.setAdapter(adapter);
		
		// Hook up ok button
		Button okBtn = (Button) view.findViewById(R.id.okButton);
		// OK only dismisses; nothing is sent to the listener from this class.
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FloorPlanChooseDialogFragment.this.dismiss();
			}
		});
		
		//Hide cancel button
        Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
        // GONE also removes the cancel button's space from the layout, so OK is the only button
        // left.
        cancelBtn.setVisibility(View.GONE);
		
		return view;
	}
}
