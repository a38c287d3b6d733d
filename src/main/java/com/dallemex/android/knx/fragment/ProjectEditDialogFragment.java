/*
 * Dialog that creates or edits a Project. newInstance packs the project id and a listener fragment
 * id into the arguments. onAttach resolves the listener, either the fragment with that id or the
 * host activity. onCreateView loads the project and fills the fields. OK copies the fields back,
 * saves, dismisses and notifies the listener, while Cancel only dismisses.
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
import android.widget.EditText;
import android.widget.RadioButton;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.model.Project;

public class ProjectEditDialogFragment extends SherlockDialogFragment
{

  /**
   * callback interface in which all events will be passed to its
   * host-activity
   * 
   * 
   */
  public interface OnProjectEditorFinishedListener
  {
    /**
     * Called after the project has been saved and the dialog dismissed; ProjectListFragment, for
     * example, reloads its list here.
     */
    public void onFinishProjectEditDialog();
  }

  /**
   * Stays null for a new project until OK is pressed, and the Project is created at that moment.
   */
  private Project                     mEditProject = null;
  private OnProjectEditorFinishedListener mListener    = null;

  /**
   * Creates a dialog for editing the given project; a project id of -1
   * creates a new project.
   */
  public static ProjectEditDialogFragment newInstance(long projectId,
      int listenerFragmentId)
  {
    ProjectEditDialogFragment frag = new ProjectEditDialogFragment();
    Bundle args = new Bundle();
    args.putInt("listener_fragment_id", listenerFragmentId);
    args.putLong("mEditProject", projectId);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    FragmentActivity fragActivity = (FragmentActivity) activity;
    // When a listener fragment id is given, the fragment found under that id in the activity's
    // support FragmentManager becomes the listener in place of the activity.
    if (getArguments().containsKey("listener_fragment_id"))
    {
      Fragment frag = fragActivity.getSupportFragmentManager()
          .findFragmentById(getArguments().getInt("listener_fragment_id"));
      try
      {
        mListener = (OnProjectEditorFinishedListener) frag;
      }
      catch (ClassCastException e)
      {
        // The cast failure is rethrown with a message naming the object that has to implement the
        // listener interface.
        throw new ClassCastException(
            frag
                + " must implement the OnProjectEditorFinishedListener interface.");
      }

    }
    else
    {
      try
      {
        mListener = (OnProjectEditorFinishedListener) activity;
      }
      catch (ClassCastException e)
      {
        throw new ClassCastException(
            activity
                + " must implement the OnProjectEditorFinishedListener interface.");
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {

    final View view = inflater
        .inflate(R.layout.fragment_project_edit, container);

    // The "add" title is set first and is replaced by the "edit" title further down only when an
    // existing project is loaded.
    getDialog().setTitle(R.string.project_add);

    Long pId = getArguments() != null ? getArguments().getLong("mEditProject")
        : null;
    // An id of -1 means a new project and nothing is loaded; any other id, for example 5, loads
    // that project and fills the fields from it.
    mEditProject = pId == -1 ? null : Project.load(Project.class, pId);

    if (mEditProject != null)
    {
      EditText projectName = (EditText) view
          .findViewById(R.id.txtProjectName);
      projectName.setText(mEditProject.name);

      EditText ipInternal = (EditText) view.findViewById(R.id.txtIPInternal);
      ipInternal.setText(mEditProject.ipInternal);

      EditText portInternal = (EditText) view
          .findViewById(R.id.txtPortInternal);
      portInternal.setText(mEditProject.portInternal);

      EditText ipExternal = (EditText) view.findViewById(R.id.txtIPExternal);
      ipExternal.setText(mEditProject.ipExternal);

      EditText portExternal = (EditText) view
          .findViewById(R.id.txtPortExternal);
      portExternal.setText(mEditProject.portExternal);

      RadioButton tunnel = (RadioButton) view.findViewById(R.id.tunnel);
      RadioButton router = (RadioButton) view.findViewById(R.id.router);

      EditText phoneIp = (EditText) view.findViewById(R.id.txtPhoneIP);
      phoneIp.setText(mEditProject.phoneIP);

      // The two radio buttons get opposite states from tunnelMode: true checks tunnel, false
      // checks router.
      tunnel.setChecked(mEditProject.tunnelMode);
      router.setChecked(!mEditProject.tunnelMode);

      getDialog().setTitle(R.string.project_edit);
    }
    Button okBtn = (Button) view.findViewById(R.id.okButton);
    okBtn.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // The first OK on a new project creates the Project here; after that, OK edits the same
        // object.
        if (mEditProject == null)
        {
          mEditProject = new Project();
        }

        // The views are looked up again from the final root view captured by this listener, so the
        // current text at the moment of the click is saved.
        EditText projectName = (EditText) view
            .findViewById(R.id.txtProjectName);
        EditText ipInternal = (EditText) view.findViewById(R.id.txtIPInternal);
        EditText portInternal = (EditText) view
            .findViewById(R.id.txtPortInternal);
        EditText ipExternal = (EditText) view.findViewById(R.id.txtIPExternal);
        EditText portExternal = (EditText) view
            .findViewById(R.id.txtPortExternal);
        RadioButton tunnel = (RadioButton) view.findViewById(R.id.tunnel);
        EditText phoneIp = (EditText) view.findViewById(R.id.txtPhoneIP);

        mEditProject.name = projectName.getText().toString();
        mEditProject.ipInternal = ipInternal.getText().toString();
        mEditProject.portInternal = portInternal.getText().toString();
        mEditProject.ipExternal = ipExternal.getText().toString();
        mEditProject.portExternal = portExternal.getText().toString();
        // The phone IP is the only field guarded against null text; the other fields are converted
        // to strings directly.
        mEditProject.phoneIP = phoneIp.getText() == null ? null : phoneIp
            .getText().toString();
        // Only the tunnel button is read, so router mode is stored as tunnelMode false.
        mEditProject.tunnelMode = tunnel.isChecked();

        mEditProject.save();

        // The dialog is dismissed before the listener is notified, so the listener reacts after
        // the dialog is gone.
        dismiss();
        mListener.onFinishProjectEditDialog();
      }
    });
    Button cancelBtn = (Button) view.findViewById(R.id.cancelButton);
    cancelBtn.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // Cancel discards any edits: nothing is saved and the listener is not notified.
        dismiss();
      }
    });

    return view;
  }
}
