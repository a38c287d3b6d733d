/*
 * Shows an OK/cancel dialog whose title, message, request code and data all live in the arguments
 * bundle, so it can be rebuilt after re-creation. onAttach picks the listener: the fragment with
 * the stored id, or else the host activity. OK forwards the request code and data, so one listener
 * can tell several confirmations apart by their code.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;

/**
 * Yes/no confirmation with a title and a message. The positive button hands the request code and
 * the data given to newInstance back to the listener; the negative button only closes the dialog.
 */
public class SimpleDecisionDialogFragment extends SherlockDialogFragment {

	public interface OnDecisionMadeListener {
		void onPositiveDecision(DialogInterface dialog, int requestCode, long data);
	}

	private OnDecisionMadeListener mListener = null;

	public SimpleDecisionDialogFragment() {
		// Framework re-creation uses this no-argument constructor, and everything else comes from
		// the arguments.
		mListener = null;
	}

	/**
	 * Without a listener fragment id, the host activity must implement OnDecisionMadeListener.
	 */
	public static SimpleDecisionDialogFragment newInstance(String title, String message, int requestCode, long data) {
		SimpleDecisionDialogFragment frag = new SimpleDecisionDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("requestCode", requestCode);
		args.putLong("data", data);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * listenerFragmentId is the id of the fragment that gets onPositiveDecision, looked up in
	 * onAttach.
	 */
	public static SimpleDecisionDialogFragment newInstance(String title, String message, int requestCode, long data,
			int listenerFragmentId) {
		SimpleDecisionDialogFragment frag = newInstance(title, message, requestCode, data);
		// Adds to the bundle the base factory built, so both factories share one layout. The key's
		// presence is what onAttach tests.
		frag.getArguments().putInt("listener_fragment_id", listenerFragmentId);
		return frag;
	}

	/**
	 * Runs on every attach, so the listener is found again from the arguments after re-creation.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FragmentActivity fragActivity = (FragmentActivity) activity;

		// The arguments must be set, because getArguments is used without a null check. The
		// fragment id is resolved through the activity's support fragment manager.
		if (getArguments().containsKey("listener_fragment_id")) {
			Fragment frag = fragActivity.getSupportFragmentManager()
					.findFragmentById(getArguments().getInt("listener_fragment_id"));
			try {
				// If no fragment has that id, frag is null and the cast still succeeds, so
				// mListener is left null.
				mListener = (OnDecisionMadeListener) frag;
			} catch (ClassCastException e) {
				throw new ClassCastException(frag + " must implement the OnDecisionMadeListener interface.");
			}
		} else {
			try {
				mListener = (OnDecisionMadeListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity + " must implement the OnDecisionMadeListener interface.");
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read once into finals so the click listener captures plain values.
		final int requestCode = getArguments().getInt("requestCode");
		final long data = getArguments().getLong("data");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getArguments().getString("title"));
		builder.setMessage(getArguments().getString("message"));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The data is the long given to newInstance, passed on unchanged along with the
				// dialog.
				mListener.onPositiveDecision(dialog, requestCode, data);
			}
		});
		// Cancel only closes the dialog; the listener is not called.
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}
}
