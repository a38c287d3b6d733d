/*
 * Shows a dialog for one stored scenario, titled with its name, that offers four actions: execute,
 * edit, delete and edit items. Each button passes the scenario id from the arguments to a listener
 * and then closes the dialog, so the dialog changes no data itself. The listener is resolved in
 * onAttach, before the dialog is built. It is the fragment found by the id given to newInstance,
 * or otherwise the host activity, and whichever it is must implement
 * OnScenarioDecisionMadeListener.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Scenario;

public class ScenarioDecisionDialogFragment extends SherlockDialogFragment
{
	/**
	 * Set once in onAttach and called from every button handler; the dialog keeps no other state
	 * between clicks.
	 */
	private OnScenarioDecisionMadeListener mListener;

	public ScenarioDecisionDialogFragment()
	{

	}

	/**
	 * Use this variant when a fragment rather than the activity should receive the choice;
	 * onAttach looks listenerFragmentId up with findFragmentById in the activity's support
	 * fragment manager.
	 */
	public static ScenarioDecisionDialogFragment newInstance(long dataId,
			int listenerFragmentId)
	{
		ScenarioDecisionDialogFragment frag = new ScenarioDecisionDialogFragment();
		Bundle args = new Bundle();
		args.putLong("dataId", dataId);
		args.putInt("listener_fragment_id", listenerFragmentId);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Leaves out listener_fragment_id, so onAttach falls back to casting the host activity to the
	 * listener interface.
	 */
	public static ScenarioDecisionDialogFragment newInstance(long dataId)
	{
		ScenarioDecisionDialogFragment frag = new ScenarioDecisionDialogFragment();
		Bundle args = new Bundle();
		args.putLong("dataId", dataId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// The host has to be a FragmentActivity because the fragment lookup goes through its
		// support fragment manager.
		FragmentActivity fragActivity = (FragmentActivity) activity;
		if (getArguments().containsKey("listener_fragment_id"))
		{
			Fragment frag = fragActivity.getSupportFragmentManager()
					.findFragmentById(
							getArguments().getInt("listener_fragment_id"));

			try
			{
				mListener = (OnScenarioDecisionMadeListener) frag;
			}
			catch (ClassCastException e)
			{
				// The listener fragment does not implement
				// OnScenarioDecisionMadeListener.
				throw new ClassCastException(frag
						+ " must implement the OnScenarioDecisionMadeListener interface.");
			}
		}
		else
		{
			try
			{
				mListener = (OnScenarioDecisionMadeListener) activity;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(
						activity
								+ " must implement the OnScenarioDecisionMadeListener interface.");
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The loaded scenario is used only for the title; the button handlers pass the id read
		// into dataId, not this object.
		final Scenario scenario = Scenario.load(Scenario.class, getArguments()
				.getLong("dataId"));
		final Dialog dialog = new Dialog(getActivity());
		dialog.setTitle(getResources().getString(R.string.scenario) + ": "
				+ scenario.getName());
		dialog.setContentView(R.layout.scenario_decision_dialog);
		final long dataId = getArguments().getLong("dataId");

		Button execute = (Button) dialog.findViewById(R.id.executeScenario);
		execute.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs before dismiss, so it is called while the dialog is still
				// showing.
				mListener.onExecuteScenario(dataId);
				dialog.dismiss();
			}
		});

		Button edit = (Button) dialog.findViewById(R.id.editScenario);
		edit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onEditScenario(dataId);
				dialog.dismiss();
			}
		});

		Button delete = (Button) dialog.findViewById(R.id.deleteScenario);
		delete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onDeleteScenario(dataId);
				dialog.dismiss();
			}
		});

		Button editItems = (Button) dialog.findViewById(R.id.editScenarioItems);
		editItems.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.onEditScenarioItems(dataId);
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public interface OnScenarioDecisionMadeListener
	{
		public void onExecuteScenario(long scenarioId);

		public void onEditScenario(long scenarioId);

		public void onDeleteScenario(long scenarioId);
		
		public void onEditScenarioItems(long scenarioId);
	}
}
