/*
 * Shows a project's floor plan as a background image stretched to the screen, with one control for
 * each saved floor plan item, and keeps those controls in step with the bus. onCreateView loads
 * the project from the "ProjectId" argument and takes its first floor plan, creating one if there
 * is none. It then builds a DptCommon for each item into floorPlanItems and starts a
 * KNXStateReader on the items' group addresses. A long press on the background opens a decision
 * dialog, whose callbacks here toggle move mode, add or delete items, or choose a new image. The
 * update callbacks find a control by its group address tag, change it on the UI thread, and store
 * the value on each matching group address.
 */
package com.dallemex.android.knx.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.activity.FloorPlanActivity;
import com.dallemex.android.knx.adapter.DeviceCommonAdapterUtils;
import com.dallemex.android.knx.adapter.IMyBaseAdapter;
import com.dallemex.android.knx.adapter.dpt.Dpt1001;
import com.dallemex.android.knx.adapter.dpt.Dpt1001FlankenNeg;
import com.dallemex.android.knx.adapter.dpt.Dpt1001FlankenPos;
import com.dallemex.android.knx.adapter.dpt.Dpt1001Off;
import com.dallemex.android.knx.adapter.dpt.Dpt1001On;
import com.dallemex.android.knx.adapter.dpt.Dpt1001Outlet;
import com.dallemex.android.knx.adapter.dpt.Dpt1002;
import com.dallemex.android.knx.adapter.dpt.Dpt1008;
import com.dallemex.android.knx.adapter.dpt.Dpt20102;
import com.dallemex.android.knx.adapter.dpt.Dpt5001;
import com.dallemex.android.knx.adapter.dpt.Dpt9001SetPoint;
import com.dallemex.android.knx.adapter.dpt.Dpt9001Status;
import com.dallemex.android.knx.adapter.dpt.DptCommon;
import com.dallemex.android.knx.model.FloorPlan;
import com.dallemex.android.knx.model.FloorPlanItem;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.model.Project;
import com.dallemex.android.knx.service.KNXStateReader;
import com.dallemex.android.knx.utils.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog interfaces are implemented here because each dialog is given this fragment's getId()
 * and reports its choice back through these callbacks.
 */
public class FloorPlanFragment extends SherlockFragment implements
		FloorPlanDecisionDialogFragment.OnFloorPlanDecisionMadeListener,
		FloorPlanChooseDialogFragment.OnFloorPlanChoosenListener,
		FileBrowserDialogFragment.OnFileBrowserChoosenListener, IMyBaseAdapter {

	private Project mProject;
	private LayoutInflater mInflater;
	private AbsoluteLayout root;
	/**
	 * Holds every control built by addNewFloorPlanItem, both saved ones and newly placed ones; the
	 * move-mode toggles and updateDBState iterate it.
	 */
	private final List<DptCommon> floorPlanItems = new ArrayList<DptCommon>();
	private FloorPlan floorPlan;
	private ImageView backgroundView;

	/**
	 * The project id stored under "ProjectId" is read again in onCreateView and in
	 * onPlaceFloorPlanItem.
	 */
	public static FloorPlanFragment newInstance(long projectId) {
		FloorPlanFragment f = new FloorPlanFragment();
		Bundle args = new Bundle();
		args.putLong("ProjectId", projectId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept because each DptCommon needs the inflater, including controls added later from the
		// choose dialog.
		mInflater = inflater;
		root = (AbsoluteLayout) inflater.inflate(R.layout.fragment_floorplan,
				container, false);

		// Get active Project
		mProject = Project.load(Project.class,
				getArguments().getLong("ProjectId"));

		// A project without a floor plan gets a saved "Base" plan, so that items can reference it.
		List<FloorPlan> floorplans = mProject.floorplans();
		if (floorplans == null || floorplans.isEmpty()) {
			FloorPlan f = new FloorPlan();
			f.name = "Base";
			f.path = "asdf";
			f.project = mProject;
			f.save();
			floorplans.add(f);
		}

		// Actually we only handle 1 floorplan
		floorPlan = floorplans.get(0);

		// Must run before the long-press listener is attached, because setBackgroundImage is what
		// assigns backgroundView.
		setBackgroundImage(floorPlan.path);

		// The cast requires the host activity to be a FloorPlanActivity; the action bar is
		// configured but then hidden, so the plan fills the screen.
		ActionBar ab = ((FloorPlanActivity) getActivity()).getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			ab.hide();
		}

		backgroundView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Returning true consumes the long press, so no normal click follows it.
				FloorPlanDecisionDialogFragment
						.newInstance(1, getId())
						.show(fm, "floorplan_decision_dialog");
				return true;
			}
		});

		// Saved items are rebuilt as not movable, and their group addresses are collected so that
		// the reader can fetch their current states.
		List<FloorPlanItem> savedItems = floorPlan.floorplanItems();
		List<GroupAddress> childList = new ArrayList<GroupAddress>();
		for (FloorPlanItem floorPlanItem : savedItems) {
			addNewFloorPlanItem(floorPlanItem, floorPlanItem.groupAddress,
					false);
			childList.add(floorPlanItem.groupAddress);

		}
		KNXStateReader r = new KNXStateReader();
		r.setGroupAddressList(childList);
		r.start();

		return root;
	}

	/**
	 * Decodes the image file and stretches it to the screen size in pixels; a null path hands a
	 * null bitmap to BitmapHelper. Any exception is logged and a short toast is shown instead.
	 */
	private void setBackgroundImage(String path) {
		try {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int heightPixels = getResources().getDisplayMetrics().heightPixels;

			backgroundView = (ImageView) root
					.findViewById(R.id.floorplanBackground);
			Bitmap bitmap = null;
			if (path != null) {
				bitmap = BitmapFactory.decodeFile(path);
			}
			Bitmap scaledBitmap = BitmapHelper.strechToFill(bitmap,
					screenWidth, heightPixels);

			backgroundView.setImageBitmap(scaledBitmap);
		} catch (Exception e) {
			Log.d(getTag(), "Exception in setBackgroundImage: ", e);
			Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Turns move mode on for every control.
	 */
	@Override
	public void onMoveFloorPlanItem() {
		for (DptCommon common : floorPlanItems) {
			common.setMoveable(true);
		}
	}

	/**
	 * Turns move mode off for every control.
	 */
	@Override
	public void onSaveFloorPlan() {
		for (DptCommon common : floorPlanItems) {
			common.setMoveable(false);
		}
	}

	@Override
	public void onPlaceFloorPlanItem() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The choose dialog gets the project id, the floor plan id and this fragment's id so it
		// can call back.
		FloorPlanChooseDialogFragment.newInstance(
				getArguments().getLong("ProjectId"), floorPlan.getId(), getId())
				.show(fm, "floorplan_choosen_dialog");
	}

	@Override
	public void onChoosenFloorPlanItemDialog(long groupAddressId) {
		// A new item is saved at 0,0 first and then built as movable, so the user can drag it into
		// place right away.
		GroupAddress groupAddress = GroupAddress.load(GroupAddress.class, groupAddressId);
		FloorPlanItem item = new FloorPlanItem();
		item.floorplan = floorPlan;
		item.posX = 0;
		item.posY = 0;
		item.groupAddress = groupAddress;
		item.save();
		addNewFloorPlanItem(item, groupAddress, true);
	}

	@Override
	public void onChoosenFloorPlanItemDeleteDialog(FloorPlanItem item) {
		// Controls are tagged with the main group address string, so the first view with that tag
		// is hidden before the database row is removed.
		View v = root.findViewWithTag(item.groupAddress.address);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		item.delete();
	}

	/**
	 * Picks the DptCommon subclass from the type DeviceCommonAdapterUtils derives for the group
	 * address; a null group address adds nothing.
	 */
	private void addNewFloorPlanItem(FloorPlanItem item, GroupAddress groupAddress,
			boolean moveable) {
		if (groupAddress != null) {
			int type = DeviceCommonAdapterUtils.getType(groupAddress);
			DptCommon dpt = null;

			switch (type) {
			case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH:
				dpt = new Dpt1001(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_DIMMER:
				dpt = new Dpt5001(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_TEMPERATURE:
				dpt = new Dpt9001Status(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_HVAC:
				dpt = new Dpt20102(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_BLINDS_CONTROL:
				dpt = new Dpt1008(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_SET_POINT_TEMP:
				dpt = new Dpt9001SetPoint(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_STATE:
				dpt = new Dpt1002(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_ON:
				dpt = new Dpt1001On(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_OFF:
				dpt = new Dpt1001Off(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_OUTLET:
				dpt = new Dpt1001Outlet(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_FLPOS:
				dpt = new Dpt1001FlankenPos(mInflater, getActivity());
				break;
			case DeviceCommonAdapterUtils.CHILD_TYPE_SWITCH_FLNEG:
				dpt = new Dpt1001FlankenNeg(mInflater, getActivity());
				break;
			default:
				break;
			}

			// Without an item the control is placed at the origin.
			int posX = item != null ? item.posX : 0;
			int posY = item != null ? item.posY : 0;

			// The floor plan and movable flags are set before addFloorPlanView builds the view
			// into root.
			dpt.setFloorplan(true);
			dpt.setMoveable(moveable);
			dpt.addFloorPlanView(groupAddress, root, posX, posY);
			dpt.setFloorPlanItem(item);
			floorPlanItems.add(dpt);
		}
	}

	@Override
	public void onChoosenFileDialog(String path, int startedFrom) {
		Log.d(getTag(), "ChoosenImage: " + path);
		floorPlan.path = path;
		floorPlan.save();
		setBackgroundImage(path);
	}

	@Override
	public void onChooseFloorPlanImage() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FileBrowserDialogFragment.newInstance(1, this.getId()).show(fm,
				"filebrowserdialog");
	}

	@Override
	public void updateSwitchState(String address, boolean state) {
		// Views may only be changed on the UI thread, so each change is posted with runOnUiThread.
		// The database write below runs on the caller's thread and happens even when no view
		// carries the tag.
		if (root.findViewWithTag(address) != null) {
			// A ToggleButton shows the state as checked; an ImageButton shows it through its
			// background drawable.
			if (root.findViewWithTag(address) instanceof ToggleButton) {
				final ToggleButton v = (ToggleButton) root
						.findViewWithTag(address);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						v.setChecked(state);
					}
				};
				getActivity().runOnUiThread(r);
			} else if (root.findViewWithTag(address) instanceof ImageButton) {
				final ImageButton v = (ImageButton) root
						.findViewWithTag(address);
				Runnable r = new Runnable() {
					@Override
					public void run() {
						setChecked(state, v);
					}
				};
				getActivity().runOnUiThread(r);
			}
		}

		updateDBState(address, String.valueOf(state));
	}

	/**
	 * ImageButton has no checked state, so the state is drawn by swapping the background and
	 * redrawing the button.
	 */
	private void setChecked(boolean value, ImageButton holder) {
		// Show the active or inactive outlet drawable depending on the state
		Drawable icon = null;
		if (value) {

            icon = getActivity().getResources().getDrawable(R.drawable.ic_outlet_active);
		} else {
			icon = getActivity().getResources().getDrawable(R.drawable.ic_outlet_inactive);
		}
		holder.setBackgroundDrawable(icon);
		holder.invalidate();
	}

	@Override
	public void updateDimmerState(String address, final int percent) {
		// The tagged view is cast to SeekBar, and the percent is used directly as its progress.
		final SeekBar v = (SeekBar) root.findViewWithTag(address);
		if (v != null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					v.setProgress(percent);
				}
			};
			getActivity().runOnUiThread(r);
		}

		updateDBState(address, String.valueOf(percent));
	}

	@Override
	public void updateFloatState(String address, final float value) {
		final View v = root.findViewWithTag(address);
		if (v != null) {
			Runnable r = new Runnable() {
				@Override
				public void run() {

					// Text views show the raw value with a degree sign. Seek bars get the value
					// converted by Dpt9001SetPoint.setPointToProgress. Any other view type throws
					// on the UI thread.
					if (v instanceof TextView) {
						((TextView) v).setText(String.valueOf(value) + "°");
					} else if (v instanceof SeekBar) {
						((SeekBar) v).setProgress(Dpt9001SetPoint
								.setPointToProgress(value));
					} else {
						throw new RuntimeException("No type " + String.valueOf(v)+" is handled!");
					}
				}
			};
			getActivity().runOnUiThread(r);
		}

		updateDBState(address, String.valueOf(value));
	}

	/**
	 * The HVAC item holds the comfort, standby, night and frost buttons (modes 1 to 4). As in the
	 * list row, the button of the mode gets checked and all others unchecked, so 0 (auto) unchecks
	 * them all. The value is stored like the others.
	 */
	@Override
	public void updateHVACState(String address, final int mode) {
		// instanceof is false for null, so a missing view skips the UI update, but the mode is
		// still stored.
		final View v = root.findViewWithTag(address);
		if (v instanceof ViewGroup) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					ViewGroup buttons = (ViewGroup) v;
					for (int i = 0; i < buttons.getChildCount(); i++) {
						((ToggleButton) buttons.getChildAt(i)).setChecked(i + 1 == mode);
					}
				}
			};
			getActivity().runOnUiThread(r);
		}

		updateDBState(address, String.valueOf(mode));
	}

	/**
	 * Matches on either the main or the status address, so a status telegram updates the record of
	 * the control it belongs to. A group address shared by several items is saved once per item.
	 * Values are stored as text, such as "true", "42" or "21.5".
	 */
	private void updateDBState(String address, String value) {
		for (DptCommon dpt : floorPlanItems) {
			GroupAddress groupAddress = dpt.getFloorPlanItem().groupAddress;
			if (address.equals(groupAddress.address)
					|| address.equals(groupAddress.addressStatus)) {
				groupAddress.value = value;
				groupAddress.save();
			}
		}
	}
}
