/*
 * Lets the user add a group address to a device or edit an existing one, and then tells a listener
 * which record was saved. onAttach resolves the listener, either a fragment by id or the host
 * activity, and builds the fixed DPT list before onCreateView needs it. onCreateView fills the
 * form with defaults, or with the stored record through setViewDataFromDB, and offers the
 * project's imported addresses in a spinner that copies the chosen address into the address field.
 * OK writes the form back, marks the record dirty, saves it and notifies the listener. Cancel
 * either dismisses the dialog or, when the fragment is embedded rather than shown as a dialog,
 * reloads the stored values.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.adapter.DptSpinnerEntry;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.GroupAddressImport;

/**
 * A dialog to edit or add a group address to an project.
 * 
 */
public class GroupAddressEditDialogFragment extends SherlockDialogFragment {

	/**
	 * Groupaddress to edit
	 */
	private GroupAddress mEditGroupAddress = null;

	/**
	 * Fragment listener
	 */
	private OnGroupAddressEditorFinishedListener mListener = null;

	/**
	 * Known DPT's
	 */
	private DptSpinnerEntry[] dptSpinnerEntries = null;

	/**
	 * Spinner triggers change on start. We don't want that! :-)
	 */
	private boolean initialDisplayGAImportSpinner = true;

	/**
	 * Create new instance of the GroupAddressEditDialogFragment
	 * 
	 * @param deviceId
	 * @param groupaddressId
	 * @param listenerFragmentId
	 * @return DialogFragment
	 */
	public static GroupAddressEditDialogFragment newInstance(long deviceId, long groupaddressId,
			int listenerFragmentId) {
		// Every argument is always stored; the caller passes -1 as groupaddressId to add a new
		// address.
		GroupAddressEditDialogFragment frag = new GroupAddressEditDialogFragment();
		Bundle args = new Bundle();
		args.putInt("listener_fragment_id", listenerFragmentId);
		args.putLong("DeviceId", deviceId);
		args.putLong("GroupAddressId", groupaddressId);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Constructor
	 */
	public GroupAddressEditDialogFragment() {
		super();
	}

	/**
	 * Initialize all needed data.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// With a "listener_fragment_id" argument, the listener is that fragment in the activity's
		// support FragmentManager; otherwise it is the activity. A failed cast is rethrown with a
		// readable message, and without arguments mListener stays null.
		FragmentActivity fragActivity = (FragmentActivity) activity;
		if (getArguments() != null) {
			if (getArguments().containsKey("listener_fragment_id")) {
				Fragment frag = fragActivity.getSupportFragmentManager().findFragmentById(
						getArguments().getInt("listener_fragment_id"));
				try {
					mListener = (OnGroupAddressEditorFinishedListener) frag;
				} catch (ClassCastException e) {
					throw new ClassCastException(frag + " must implement the "
							+ OnGroupAddressEditorFinishedListener.class.getSimpleName()
							+ " interface.");
				}
			} else {
				try {
					mListener = (OnGroupAddressEditorFinishedListener) activity;
				} catch (ClassCastException e) {
					throw new ClassCastException(activity + " must implement the "
							+ OnGroupAddressEditorFinishedListener.class.getSimpleName()
							+ " interface.");
				}
			}
		}

		// Built here because resources are needed. The ids, such as "1.001C", are what is stored
		// in GroupAddress.dpt and matched again in setViewDataFromDB, so the order and ids must
		// stay in step with stored data.
		dptSpinnerEntries = new DptSpinnerEntry[] {
				new DptSpinnerEntry("1.001", getResources().getString(R.string.DPT1_001)),
				new DptSpinnerEntry("1.001A", getResources().getString(R.string.DPT1_001A)),
				new DptSpinnerEntry("1.001B", getResources().getString(R.string.DPT1_001B)),
				new DptSpinnerEntry("1.002", getResources().getString(R.string.DPT1_002)),
				new DptSpinnerEntry("5.001", getResources().getString(R.string.DPT5_001)),
				new DptSpinnerEntry("9.001", getResources().getString(R.string.DPT9_001)),
				new DptSpinnerEntry("9.001A", getResources().getString(R.string.DPT9_001A)),
				new DptSpinnerEntry("20.102", getResources().getString(R.string.DPT20_102)),
				new DptSpinnerEntry("1.008", getResources().getString(R.string.DPT1_008)),
				new DptSpinnerEntry("1.001C", getResources().getString(R.string.DPT1_001OUTLET)),
				new DptSpinnerEntry("1.001D", getResources().getString(R.string.DPT1_001FLPOS)),
				new DptSpinnerEntry("1.001E", getResources().getString(R.string.DPT1_001FLNEG)) };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.groupaddress_edit_dialog, container, false);

		long groupAddressId = -1;
		if (getArguments() != null) {
			groupAddressId = getArguments().getLong("GroupAddressId");
		}
		// An id of -1 means add mode; a missing argument bundle also leads there.
		mEditGroupAddress = groupAddressId == -1 ? null : GroupAddress.load(GroupAddress.class, groupAddressId);

		final EditText address = (EditText) view.findViewById(R.id.txtGroupAddress);
		// Add mode starts with "0/0/0" in both address fields and status reading checked.
		address.setText("0/0/0");
		final EditText addressStatus = (EditText) view.findViewById(R.id.txtGroupAddressStatus);
		addressStatus.setText("0/0/0");
		String title = getString(R.string.groupaddress_add);
		final CheckBox readStatus = (CheckBox) view.findViewById(R.id.checkBoxGroupAddressReadStatus);
		readStatus.setChecked(true);

		ArrayAdapter<CharSequence> gaImportAdapter = new ArrayAdapter<CharSequence>(getActivity(),
				android.R.layout.simple_spinner_item);
		gaImportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Device device = Device.load(Device.class, getArguments().getLong("DeviceId"));
		// Each entry reads "address - name", a format the selection handler relies on.
		for (GroupAddressImport groupAddressImport : device.project.groupaddressimport()) {
			gaImportAdapter.add(groupAddressImport.address + " - " + groupAddressImport.name);
		}
		final Spinner gaImport = (Spinner) view.findViewById(R.id.txtGroupAddressImport);
		gaImport.setAdapter(gaImportAdapter);
		gaImport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
				// Setting the adapter fires one selection on its own; that first call only clears
				// the flag, so the loaded or default address is not overwritten.
				if (!initialDisplayGAImportSpinner) {
					CharSequence item = (CharSequence) adapter.getItemAtPosition(position);
					// The text is cut before the first hyphen and its preceding space. For
					// example, "1/2/3 - Light" has its hyphen at index 6, and subSequence(0, 5)
					// gives "1/2/3".
					int end = item.toString().indexOf("-");
					item = item.subSequence(0, end - 1);
					EditText address = (EditText) view.findViewById(R.id.txtGroupAddress);
					address.setText(item);
				} else {
					initialDisplayGAImportSpinner = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final Spinner dpt = (Spinner) view.findViewById(R.id.txtGroupAddressDpt);
		ArrayAdapter<DptSpinnerEntry> dptAdapter = new ArrayAdapter<DptSpinnerEntry>(getActivity(),
				android.R.layout.simple_spinner_item, dptSpinnerEntries);
		dptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dpt.setAdapter(dptAdapter);

		// Edit mode overwrites the defaults with stored values and switches the title to the edit
		// string.
		if (mEditGroupAddress != null) {
			title = setViewDataFromDB(view, address, addressStatus, readStatus, dpt);
		}

		if (getDialog() != null)
			getDialog().setTitle(title);

		Button okBtn = (Button) view.findViewById(R.id.okButton);
		okBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// In add mode the record is created only when OK is pressed, so cancelling leaves
				// nothing in the database.
				if (mEditGroupAddress == null)
					mEditGroupAddress = new GroupAddress();
				final EditText address = (EditText) view.findViewById(R.id.txtGroupAddress);
				final EditText addressStatus = (EditText) view.findViewById(R.id.txtGroupAddressStatus);
				final Spinner dpt = (Spinner) view.findViewById(R.id.txtGroupAddressDpt);
				final CheckBox onHome = (CheckBox) view.findViewById(R.id.checkBoxGroupAddressOnHome);
				final CheckBox mainAddress = (CheckBox) view
						.findViewById(R.id.checkboxGroupAddressMainAddress);
				final CheckBox readStatus = (CheckBox) view.findViewById(R.id.checkBoxGroupAddressReadStatus);

				mEditGroupAddress.address = address.getText().toString();
				// A null status text falls back to the main address.
				if (addressStatus.getText() == null) {
					mEditGroupAddress.addressStatus = address.getText().toString();
				} else {
					mEditGroupAddress.addressStatus = addressStatus.getText().toString();
				}
				// Only the DPT id of the selected entry is stored, not its label.
				mEditGroupAddress.dpt = ((DptSpinnerEntry) dpt.getSelectedItem()).getId();
				mEditGroupAddress.device = Device.load(Device.class, getArguments().getLong("DeviceId"));
				mEditGroupAddress.onHome = onHome.isChecked();
				mEditGroupAddress.mainAddress = mainAddress.isChecked();
				mEditGroupAddress.readStatus = readStatus.isChecked();
				// The record is flagged dirty before saving, and the listener receives the saved
				// id, which is now set for new records too.
				mEditGroupAddress.dirty = true;
				mEditGroupAddress.save();

				if (getDialog() != null) {
					dismiss(); // Only dismiss if it is a Dialog
				}
				mListener.onFinishGroupAddressEditDialog(getArguments().getLong("DeviceId"),
						mEditGroupAddress.getId());
			}
		});
		Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// When embedded rather than shown as a dialog, cancel on an existing record
				// restores the stored values instead of closing.
				if (getDialog() == null && mEditGroupAddress != null) {
					setViewDataFromDB(view, address, addressStatus, readStatus, dpt);
				} else {
					dismiss();
				}
			}
		});

		return view;
	}

	private String setViewDataFromDB(final View view, final EditText address, final EditText addressStatus,
			final CheckBox readStatus, final Spinner dpt) {
		address.setText(mEditGroupAddress.address);
		// A stored status of "0/0/0" is shown as an empty field.
		if (mEditGroupAddress.addressStatus != null && mEditGroupAddress.addressStatus.equals("0/0/0")) {
			addressStatus.setText(null);
		} else {
			addressStatus.setText(mEditGroupAddress.addressStatus);
		}

		for (int i = 0; i < dptSpinnerEntries.length; i++) {
			if (dptSpinnerEntries[i].getId().equals(mEditGroupAddress.dpt)) {
				// Selects the entry whose id equals the stored DPT; an unknown id leaves the
				// current selection.
				dpt.setSelection(i, true);
			}
		}

		final CheckBox onHome = (CheckBox) view.findViewById(R.id.checkBoxGroupAddressOnHome);
		onHome.setChecked(mEditGroupAddress.onHome);

		final CheckBox mainAddress = (CheckBox) view.findViewById(R.id.checkboxGroupAddressMainAddress);
		mainAddress.setChecked(mEditGroupAddress.mainAddress);

		// A null readStatus is shown as checked, matching the add-mode default.
		readStatus.setChecked(mEditGroupAddress.readStatus != null ? mEditGroupAddress.readStatus : true);

		String title = getString(R.string.groupaddress_edit);
		return title;
	}

	/**
	 * Interface to process actions once editing of a group address is finished.
	 * 
	 */
	public interface OnGroupAddressEditorFinishedListener {
		/**
		 * Once editing of a group address is finished.
		 * 
		 * @param deviceId
		 * @param groupAddressId
		 */
		void onFinishGroupAddressEditDialog(long deviceId, long groupAddressId);
	}

}
