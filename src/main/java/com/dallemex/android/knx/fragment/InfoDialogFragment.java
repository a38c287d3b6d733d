/*
 * Wraps the dialog that InfoDialog builds in a dialog fragment, so the fragment manager shows it
 * and re-creates it after a configuration change.
 */
package com.dallemex.android.knx.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.utils.InfoDialog;

/**
 * The about dialog: the help text and the phone's IP address, built by InfoDialog.
 */
public class InfoDialogFragment extends SherlockDialogFragment {

	public static InfoDialogFragment newInstance() {
		InfoDialogFragment frag = new InfoDialogFragment();
		Bundle args = new Bundle();
		// The bundle stays empty because the dialog takes no input.
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return InfoDialog.getInfoDialog(getActivity());
	}
}
