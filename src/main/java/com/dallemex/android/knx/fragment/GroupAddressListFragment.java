/*
 * Shows the group addresses of one device as a list and starts reading their current KNX state.
 * The device id comes from the fragment arguments. loadList builds a GroupAddressListAdapter,
 * stores it on the host BaseActivity and then reads it back from there for the ListView, so the
 * list view and the context menu code use the adapter the activity holds. The same list object is
 * handed to a KNXStateReader. Tapping a row opens an edit dialog in a fixed container, and the
 * context menu offers delete.
 */
package com.dallemex.android.knx.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dallemex.android.knx.R;
import com.dallemex.android.knx.activity.BaseActivity;
import com.dallemex.android.knx.adapter.GroupAddressListAdapter;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.service.KNXStateReader;
import com.dallemex.android.knx.utils.ExceptionHelper;

import java.util.List;

/**
 * List contents for a list of group addresses
 * 
 * 
 */
public class GroupAddressListFragment extends DeviceFragment
{
  private static final String TAG = GroupAddressListFragment.class.getName();

  private ListView            mListView;

  private Device              mDevice;

  /**
   * The device id is stored under "DeviceId", which onCreateView and the row click listener read
   * back, so all three places must use the same key.
   */
  public static GroupAddressListFragment newInstance(long deviceId)
  {
    GroupAddressListFragment f = new GroupAddressListFragment();

    Bundle args = new Bundle();
    args.putLong("DeviceId", deviceId);
    f.setArguments(args);

    return f;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
   * android.view.ViewGroup, android.os.Bundle)
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {

    View root = inflater.inflate(R.layout.fragment_groupaddress_list,
        container, false);
    mListView = (ListView) root.findViewById(android.R.id.list);

    // The device has to be loaded before loadList runs, because createList queries group addresses
    // by mDevice.
    mDevice = Device.load(Device.class, getArguments().getLong(
        "DeviceId"));

    // loadList uses mListView, so it can only run after the view lookup above.
    loadList();
    registerForContextMenu(mListView);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id)
      {
        // The row id from the adapter is passed on as the group address id, together with the
        // device id from the arguments.
        showGroupAddressEdit(getArguments().getLong("DeviceId"), id);
      }
    });
    return root;
  }

  /**
   * Reuses the device context menu and removes three of its entries, so only the remaining
   * entries, such as delete, appear for a group address.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    getActivity().getMenuInflater().inflate(R.menu.device_context_menu, menu);

    menu.removeItem(R.id.groupaddress_add);
    menu.removeItem(R.id.assign);
    menu.removeItem(R.id.edit);
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean result;
    try
    {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
          .getMenuInfo();
      // Returning false lets the menu selection go on to other fragments that may own the pressed
      // view.
      if (mListView.getPositionForView(info.targetView) == AdapterView.INVALID_POSITION)
      {
        // Means, that the contextmenu was called from other fragment
        // from the same activity
        result = false;
      }
      else
      {
        // The adapter comes from the activity rather than from mListView; the context menu
        // position is mapped through it to the row id that is deleted.
        ListAdapter adapter = (ListAdapter) ((BaseActivity) getActivity()).getListAdapter();
        long id = adapter.getItemId(info.position);
        switch (item.getItemId())
        {
          case R.id.delete:

            deleteGroupAddress(id);
            result = true;
            break;
          default:
            result = super.onContextItemSelected(item);
            break;
        }
      }
    }
    catch (Exception e)
    {
      // Any exception is logged and mailed, and the selection then goes to the superclass instead
      // of being reported as handled.
      Log.e(TAG, e.getMessage(), e);
      ExceptionHelper.getInstance().mailException(e, getActivity());
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  protected void loadList()
  {
    // Each call builds a new adapter and a new KNXStateReader over the same freshly loaded list.
    // Calling it again replaces the activity's adapter and starts another reader.
    List<GroupAddress> childList = createList();
    ((BaseActivity) getActivity())
        .setListAdapter(new GroupAddressListAdapter(getActivity(), childList));
    mListView.setAdapter((ListAdapter) ((BaseActivity) getActivity()).getListAdapter());
    // The reader is started only after the adapter is in place, and it gets the same list instance
    // the adapter shows.
    KNXStateReader r = new KNXStateReader();
    r.setGroupAddressList(childList);
    r.start();
  }

  /**
   * Synchronized on the fragment instance, so concurrent callers of createList run one at a time.
   */
  protected synchronized List<GroupAddress> createList()
  {
    return GroupAddress.getAll(getActivity(), mDevice);
  }

  private void showGroupAddressEdit(long deviceId, long groupaddressId)
  {
    FragmentManager fm = getFragmentManager();
    GroupAddressEditDialogFragment f = GroupAddressEditDialogFragment
        .newInstance(deviceId, groupaddressId, getId());
    // Replaces whatever fragment is in the fragment_groupaddress_edit container. This fragment's
    // own id is passed to the dialog.
    fm.beginTransaction()
        .replace(R.id.fragment_groupaddress_edit, f,
            "fragment_groupaddress_edit").commit();
  }

}
