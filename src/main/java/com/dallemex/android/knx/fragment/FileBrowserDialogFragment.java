/*
 * A dialog for browsing directories, starting at external storage, and picking one file. Clicking
 * ".." or a folder changes path and reloads the listing; clicking a file only records choosenPath
 * and redraws the rows to highlight it. The choose button dismisses the dialog and, if a file was
 * chosen, sends its absolute path and the STARTED_FROM value to the listener. onAttach picks the
 * listener, either the fragment whose id is in the arguments or the activity. path is saved in
 * onSaveInstanceState, but choosenPath is not.
 */
package com.dallemex.android.knx.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.utils.ExceptionHelper;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserDialogFragment extends SherlockDialogFragment {

	/**
	 * Argument key for a caller-chosen int that is passed back unchanged with the result, so one
	 * listener can tell its requests apart.
	 */
	public static final String STARTED_FROM = "STARTEDFROM";

	/**
	 * Absolute path of the directory now listed.
	 */
	private String path;
	/**
	 * Absolute path of the selected file, or null when nothing is selected; it is reset to null
	 * whenever the directory changes.
	 */
	private String choosenPath;

	/**
	 * Rows in display order. A null entry stands for the ".." row and can only be at index 0.
	 */
	private ArrayList<File> directoryContent;
	private ListView lvDirectoryContent;

	/**
	 * Interface implemented to receive results.
	 */
	public interface OnFileBrowserChoosenListener {
		/**
		 * filename is the absolute path of the chosen file; startedFrom is the value given to
		 * newInstance.
		 */
		void onChoosenFileDialog(String filename, int startedFrom);
	}

	private OnFileBrowserChoosenListener mListener;

	/**
	 * Create a new instance of this dialog
	 */
	public static FileBrowserDialogFragment newInstance(int startedFrom,
			int listenerFragmentId) {
		FileBrowserDialogFragment frag = new FileBrowserDialogFragment();

		Bundle args = new Bundle();
		args.putInt("listener_fragment_id", listenerFragmentId);
		args.putInt(STARTED_FROM, startedFrom);

		frag.setArguments(args);

		return frag;
	}

	/**
	 * Activity attached
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		FragmentActivity fragActivity = (FragmentActivity) activity;

		// newInstance always stores this key, so the activity branch is only reached by instances
		// built some other way.
		if (getArguments().containsKey("listener_fragment_id")) {
			Fragment frag = fragActivity.getSupportFragmentManager()
					.findFragmentById(
							getArguments().getInt("listener_fragment_id"));

			// Verify that the parentFragment host implements the callback
			// interface
			try {
				mListener = (OnFileBrowserChoosenListener) frag;
			} catch (ClassCastException e) {
				throw new ClassCastException(
						frag
								+ " must implement the OnFileBrowserChoosenListener interface.");
			}
		} else {
			try {
				mListener = (OnFileBrowserChoosenListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity
						+ " must implement the OnFileBrowserChoosenListener interface.");
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_filebrowser, container);

		lvDirectoryContent = (ListView) root.findViewById(R.id.lstDirectoryContent);
		lvDirectoryContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				try {
					// ArrayAdapter's item id equals the row position, so it indexes
					// directoryContent directly.
					File clickedFile = directoryContent.get((int) id);

					if (clickedFile == null) {
						// Navigate one directory up (..)
						path = new File(path).getParent();
						choosenPath = null;
						loadDirectoryContent();
					} else if (clickedFile.isDirectory()) {
						// Navigate into the subdirectory (clicked)
						path = clickedFile.getAbsolutePath();
						choosenPath = null;
						loadDirectoryContent();
					} else {
						// A file click only marks the selection, and the directory stays.
						// Nothing is reported until the choose button is pressed.
						choosenPath = clickedFile.getAbsolutePath();
						// Rebinding the shown rows marks this one and takes the mark off an
						// earlier selection.
						lvDirectoryContent.invalidateViews();
					}
				} catch (Exception e) {
					ExceptionHelper.getInstance().mailException(e,
							getActivity());
				}
			}
		});

		Button chooseBtn = (Button) root.findViewById(R.id.chooseBtn);
		chooseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed even with no selection, so the button also acts as a
				// cancel that reports nothing.
				FileBrowserDialogFragment.this.dismiss();
				if(choosenPath != null)
					mListener.onChoosenFileDialog(choosenPath, getArguments().getInt(STARTED_FROM));
			}
		});

		try {
			// A restored path is used when one was saved; otherwise browsing starts at the
			// external storage root.
			if (savedInstanceState == null
					|| savedInstanceState.getString("path") == null) {
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			} else {
				path = savedInstanceState.getString("path");
			}
		} catch (Exception e) {
			ExceptionHelper.getInstance().mailException(e, getActivity());
		}

		loadDirectoryContent();

		return root;
	}

	/**
	 * Rebuilds directoryContent from path and sets a new adapter. Example: in /sdcard with entries
	 * "b.txt", "Music" and "a.txt", the rows become ".." (null), Music, a.txt, b.txt.
	 */
	private void loadDirectoryContent() {
		File currentDir = new File(path);
		// Read the names of all entries of the current directory
		String[] thisDir = currentDir.list();
		// Unreadable directories give no listing
		if (thisDir == null) {
			thisDir = new String[0];
		}
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<File> dirs = new ArrayList<File>();
		for (int i = 0; i < thisDir.length; i++) {
			// Each entry's File is rebuilt by joining path and the name with "/".
			File thisFile = new File(path + "/" + thisDir[i]);
			// Any entry that is not a regular file goes to the directory group, including one
			// whose state cannot be read.
			if (thisFile.isFile()) {
				files.add(thisFile);
			} else {
				dirs.add(thisFile);
			}
		}

		sortFileList(files);
		sortFileList(dirs);

		directoryContent = new ArrayList<File>();

		// Show .. directory if there is a parent
		if (new File(path).getParent() != null) {
			// The null marker is what FileListAdapter shows as ".." and what the click handler
			// treats as going up.
			directoryContent.add(null);
		}

		// Directories first, then files
		directoryContent.addAll(dirs);
		directoryContent.addAll(files);

		lvDirectoryContent.setAdapter(new FileListAdapter(getActivity(),
				R.layout.fragment_filebrowserlist_item, directoryContent));
	}

	// Bubblesort
	private void sortFileList(ArrayList<File> list) {
		// Each of the list.size() passes swaps out-of-order neighbours, so the list ends in
		// ascending String.compareTo order of names. That order is case-sensitive: "Zeta" sorts
		// before "alpha".
		for (int n = 0; n < list.size(); n++)
			for (int i = 0; i < list.size() - 1; i++)
				if (list.get(i).getName()
						.compareTo(list.get(i + 1).getName()) > 0)
					swap(list, i, i + 1);
	}

	/**
	 * Exchanges the entries at positions i and i1 in place.
	 */
	private void swap(ArrayList<File> list, int i, int i1) {
		File tmp = list.get(i1);
		list.set(i1, list.get(i));
		list.set(i, tmp);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the directory survives recreation; the selected file is dropped.
		outState.putString("path", path);
	}
	
	/**
	 * Shows each File as an icon and its name, shows null as "..", and highlights the row whose
	 * path equals choosenPath.
	 */
	private class FileListAdapter extends ArrayAdapter<File> {

		private final ArrayList<File> items;

		/**
		 * Constructor
		 * 
		 * @param context
		 * @param textViewResourceId
		 * @param items
		 */
		public FileListAdapter(Context context, int textViewResourceId,
				ArrayList<File> items) {
			super(context, textViewResourceId, items);
			// items is the same list given to super and is read by position in getView.
			this.items = items;
		}

		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row may still show another entry, so every branch below sets the caption,
			// the icon and the background again.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) FileBrowserDialogFragment.this.
						getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.fragment_filebrowserlist_item, null);
			}
			File file = items.get(position);
			if (file != null) {
				// Read caption
				TextView tvCaption = (TextView) v
						.findViewById(R.id.litTvItemCaption);
				if (tvCaption != null) {
					tvCaption.setText(file.getName());
				}

				// Read icon
				ImageView ivIcon = (ImageView) v
						.findViewById(R.id.litIvItemIcon);
				if (ivIcon != null) {
					// Anything that is not a regular file gets the folder icon.
					if (file.isFile()) {
						// Display file image
						ivIcon.setImageResource(R.drawable.file);
					} else {
						// Display folder image
						ivIcon.setImageResource(R.drawable.folder);
					}
				}
			} else {
				// Read caption
				TextView tvCaption = (TextView) v
						.findViewById(R.id.litTvItemCaption);
				if (tvCaption != null) {
					tvCaption.setText("..");
				}

				// Read icon
				ImageView ivIcon = (ImageView) v
						.findViewById(R.id.litIvItemIcon);
				if (ivIcon != null) {
					// Display folder image
					ivIcon.setImageResource(R.drawable.folder);
				}
			}
			// Only the chosen file's row is marked, also in a recycled row.
			v.setBackgroundColor(file != null && file.getAbsolutePath().equals(choosenPath)
					? getResources().getColor(R.color.android_green) : Color.TRANSPARENT);

			return v;
		}
	}
	
}
