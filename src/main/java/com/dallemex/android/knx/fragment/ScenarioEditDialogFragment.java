/*
 * Shows a form that creates or renames a scenario and saves it under a project. onCreateView
 * builds the form: a scenario id of -1 means a new scenario, while any other id loads the stored
 * one, fills the name field and switches the title to edit. OK creates the Scenario if needed,
 * copies the typed name, sets the project loaded from the ProjectId argument, saves, closes the
 * dialog and reports the scenario's id. The listener is chosen in onAttach, from the optional
 * fragment id or else from the host activity.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Scenario;

public class ScenarioEditDialogFragment extends SherlockDialogFragment
{
	/**
	 * Null until a stored scenario is loaded in onCreateView or the OK handler creates a new one.
	 */
	private Scenario mScenario = null;
	private OnScenarioEditorFinishedListener mListener = null;

	/**
	 * projectId is the project the saved scenario is attached to; pass -1 as scenarioId to create
	 * a new scenario instead of editing one.
	 */
	public static ScenarioEditDialogFragment newInstance(long projectId,
			long scenarioId, int listenerFragmentId)
	{
		ScenarioEditDialogFragment frag = new ScenarioEditDialogFragment();
		Bundle args = new Bundle();
		args.putInt("listener_fragment_id", listenerFragmentId);
		args.putLong("ScenarioId", scenarioId);
		args.putLong("ProjectId", projectId);
		frag.setArguments(args);
		return frag;
	}

	public static ScenarioEditDialogFragment newInstance(long projectId,
			long scenarioId)
	{
		ScenarioEditDialogFragment frag = new ScenarioEditDialogFragment();
		Bundle args = new Bundle();
		args.putLong("ScenarioId", scenarioId);
		args.putLong("ProjectId", projectId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		FragmentActivity fragActivity = (FragmentActivity) activity;
		if (getArguments().containsKey("listener_fragment_id"))
		{
			Fragment frag = fragActivity.getSupportFragmentManager()
					.findFragmentById(
							getArguments().getInt("listener_fragment_id"));

			try
			{
				mListener = (OnScenarioEditorFinishedListener) frag;
			}
			catch (ClassCastException e)
			{
				// The listener fragment does not implement
				// OnScenarioEditorFinishedListener.
				throw new ClassCastException(
						frag
								+ " must implement the OnScenarioEditorFinishedListener interface.");
			}
		}
		else
		{
			try
			{
				mListener = (OnScenarioEditorFinishedListener) activity;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(
						activity
								+ " must implement the OnScenarioEditorFinishedListener interface.");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.scenario_edit_dialog,
				container);

		// Title for the create case; it is replaced below when an existing scenario loads.
		getDialog().setTitle(R.string.scenario_add);
		Long scenarioId = (getArguments() != null) ? getArguments().getLong(
				"ScenarioId") : null;
		// -1 marks the create case: for example, newInstance(3, -1) shows an empty name field, and
		// OK then saves a new Scenario with its project set to project 3.
		mScenario = (scenarioId == -1) ? null : Scenario.load(Scenario.class, scenarioId);

		if (mScenario != null)
		{
			EditText scenarioName = (EditText) view
					.findViewById(R.id.txtScenarioName);
			scenarioName.setText(mScenario.name);
			getDialog().setTitle(R.string.edit);
		}

		Button okBtn = (Button) view.findViewById(R.id.okButton);
		okBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mScenario == null)
					mScenario = new Scenario();

				EditText scenarioName = (EditText) view
						.findViewById(R.id.txtScenarioName);
				mScenario.name = scenarioName.getText().toString();
				// The project is assigned on every save, so editing also sets the scenario's
				// project to the one in the arguments.
				mScenario.project = Project.load(Project.class, getArguments()
						.getLong("ProjectId"));

				mScenario.save();
				dismiss();
				// The id is read after save, so for a new scenario it is the value the scenario
				// holds once saved.
				mListener.onFinishScenarioEditDialog(mScenario.getId());
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel discards the typed name; nothing is saved and the listener is not called.
				dismiss();
			}
		});

		return view;
	}

	public interface OnScenarioEditorFinishedListener
	{
		void onFinishScenarioEditDialog(long sceneId);
	}
}
