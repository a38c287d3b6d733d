/*
 * Lets the user choose which group addresses belong to a scenario. onCreateView loads the scenario
 * and project named in the arguments. It then collects the group addresses of every device in that
 * project into one sorted list and hands that list, with the scenario, to a ScenarioSelectAdapter
 * that backs the list view. OK deletes every item the scenario already has, has the adapter save
 * its current selection, closes the dialog and reports the scenario id to the listener. As in the
 * other scenario dialogs, onAttach takes the listener from an optional fragment id or else from
 * the host activity.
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
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.ScenarioSelectAdapter;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.model.Scenario;
import com.dallemex.android.knx.model.ScenarioItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScenarioItemEditDialogFragment extends SherlockDialogFragment
{
	/**
	 * mScenario and mProject are both set in onCreateView; -1 in the matching argument leaves the
	 * field null.
	 */
	private Scenario mScenario = null;
	private Project mProject = null;
	private OnScenarioItemEditorFinishedListener mListener = null;

	/**
	 * Uses the same argument keys as the scenario edit dialog; here the scenario should already
	 * exist, since OK reads its items and its id.
	 */
	public static ScenarioItemEditDialogFragment newInstance(long projectId,
			long scenarioId, int listenerFragmentId)
	{
		ScenarioItemEditDialogFragment frag = new ScenarioItemEditDialogFragment();
		Bundle args = new Bundle();
		args.putInt("listener_fragment_id", listenerFragmentId);
		args.putLong("ScenarioId", scenarioId);
		args.putLong("ProjectId", projectId);
		frag.setArguments(args);
		return frag;
	}

	public static ScenarioItemEditDialogFragment newInstance(long projectId,
			long scenarioId)
	{
		ScenarioItemEditDialogFragment frag = new ScenarioItemEditDialogFragment();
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
				mListener = (OnScenarioItemEditorFinishedListener) frag;
			}
			catch (ClassCastException e)
			{
				// The listener fragment does not implement
				// OnScenarioItemEditorFinishedListener.
				throw new ClassCastException(
						frag
								+ " must implement the OnScenarioItemEditorFinishedListener interface.");
			}
		}
		else
		{
			try
			{
				mListener = (OnScenarioItemEditorFinishedListener) activity;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(
						activity
								+ " must implement the OnScenarioItemEditorFinishedListener interface.");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.scenario_assign_list,
				container);

		getDialog().setTitle(R.string.scenario_edit_items);
		Long sId = (getArguments() != null) ? getArguments()
				.getLong("ScenarioId") : null;
		mScenario = (sId == -1) ? null : Scenario.load(Scenario.class, sId);

		Long pId = (getArguments() != null) ? getArguments().getLong(
				"ProjectId") : null;
		// mProject may be null here and is passed to Device.getAll unchanged.
		mProject = (pId == -1) ? null : Project.load(Project.class, pId);

		ListView listview = (ListView) view
				.findViewById(R.id.checkboxifiedlist);

		// Addresses are appended device by device with addAll and nothing removes duplicates, so
		// the list holds whatever each device returns.
		ArrayList<GroupAddress> groupAddresses = new ArrayList<GroupAddress>();

		List<Device> devices = Device.getAll(getActivity(), mProject);

		for (Device d : devices)
		{
			groupAddresses.addAll(d.groupAddresses());
		}

		// Sorts by GroupAddress's natural ordering, so rows appear in that order rather than
		// grouped by device.
		Collections.sort(groupAddresses);

		// The adapter gets the scenario along with the full address list, and its
		// saveSelectedItems is what writes the new items when OK is pressed.
		final ScenarioSelectAdapter adapter = new ScenarioSelectAdapter(
				getActivity(), mScenario, groupAddresses);
		listview.setAdapter(adapter);

		Button okBtn = (Button) view.findViewById(R.id.okButton);
		okBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// The current items are fetched before the adapter saves, so only items that
				// existed when OK was pressed are deleted, and earlier entries do not remain
				// alongside what the adapter writes.
				List<ScenarioItem> oldItems = mScenario.scenarioItems();

				for (ScenarioItem oldItem : oldItems)
					oldItem.delete();

				adapter.saveSelectedItems();

				dismiss();
				// Runs after the old items are deleted and the selection is saved.
				mListener.onFinishScenarioItemEditDialog(mScenario.getId());
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel leaves the scenario's stored items as they were.
				dismiss();
			}
		});

		return view;
	}

	public interface OnScenarioItemEditorFinishedListener
	{
		void onFinishScenarioItemEditDialog(long sceneId);
	}
}
