/*
 * A menu dialog for floor plan editing with five buttons: move, place, choose image, save and
 * close. Each of the first four calls one OnFloorPlanDecisionMadeListener method and dismisses the
 * dialog; close only dismisses. onAttach picks the listener: the fragment whose id is in the
 * arguments, or the hosting activity when the one-argument newInstance was used. projectId is
 * stored in the arguments but never read in this class.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;

public class FloorPlanDecisionDialogFragment extends SherlockDialogFragment {

	/**
	 * Interface implemented to receive results.
	 */
	public interface OnFloorPlanDecisionMadeListener {
		public void onPlaceFloorPlanItem();

		public void onMoveFloorPlanItem();

		public void onSaveFloorPlan();

		public void onChooseFloorPlanImage();
	}

	private OnFloorPlanDecisionMadeListener mListener;

	/**
	 * Create a new instance of this dialog
	 */
	public static FloorPlanDecisionDialogFragment newInstance(long projectId, int listenerFragmentId) {
		FloorPlanDecisionDialogFragment frag = new FloorPlanDecisionDialogFragment();

		Bundle args = new Bundle();
		args.putLong("projectId", projectId);
		args.putInt("listener_fragment_id", listenerFragmentId);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * This form leaves out the listener id, so onAttach falls back to the activity.
	 */
	public static FloorPlanDecisionDialogFragment newInstance(long projectId) {
		FloorPlanDecisionDialogFragment frag = new FloorPlanDecisionDialogFragment();

		Bundle args = new Bundle();
		args.putLong("projectId", projectId);

		frag.setArguments(args);

		return frag;
	}

	/** Activity attached */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FragmentActivity fragActivity = (FragmentActivity) activity;

		// Only the first newInstance stores this key; the second form always takes the activity
		// branch.
		if (getArguments().containsKey("listener_fragment_id")) {
			Fragment frag = fragActivity.getSupportFragmentManager().findFragmentById(
			        getArguments().getInt("listener_fragment_id"));

			// Verify that the parentFragment host implements the callback
			// interface
			try {
				mListener = (OnFloorPlanDecisionMadeListener) frag;
			} catch (ClassCastException e) {
				// The fragment does not implement the listener.
				throw new ClassCastException(frag
				        + " must implement the OnScenarioDecisionMadeListener interface.");
			}
		} else {
			try {
				mListener = (OnFloorPlanDecisionMadeListener) activity;
			} catch (ClassCastException e) {
				// The Activity does not implement the listener.
				throw new ClassCastException(activity
				        + " must implement the OnScenarioDecisionMadeListener interface.");
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The whole dialog is built in onCreateDialog, with its title taken from a string
		// resource.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(getResources().getString(R.string.menu_item_floorplan));
		dialog.setContentView(R.layout.fragment_floorplan_decision_dialog);

		// Move floor plan item
		Button moveButton = (Button) dialog.findViewById(R.id.moveFloorplanItem);
		moveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onMoveFloorPlanItem();
				dialog.dismiss();
			}
		});

		// Place floor plan item
		Button placeButton = (Button) dialog.findViewById(R.id.placeFloorplanItem);
		placeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other buttons, this one dismisses the dialog before the callback
				// runs.
				dialog.dismiss();
				mListener.onPlaceFloorPlanItem();
			}
		});

		// Choose floor plan image
		Button chooseImageButton = (Button) dialog.findViewById(R.id.uploadFloorplanImage);
		chooseImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onChooseFloorPlanImage();
				dialog.dismiss();
			}
		});

		// Save floor plan
		Button stopMoveButton = (Button) dialog.findViewById(R.id.stopMoveFloorplanItem);
		// The stopMoveFloorplanItem button is the one wired to onSaveFloorPlan.
		stopMoveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onSaveFloorPlan();
				dialog.dismiss();
			}
		});

		// Close this dialog
		Button close = (Button) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close sends no callback.
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
