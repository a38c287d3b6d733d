/*
 * Runs on its own thread and asks KNXApplication to read the current KNX state of every group
 * address in one configured list, so the UI shows live values. run waits up to five seconds for
 * the service, then takes the first list that is set, in the order device expandable list, group
 * address list, room expandable list, room device list, and walks down to single group addresses.
 * Each address is sent to the read method for its datapoint type, preferring its status address,
 * with a 100 ms pause between addresses outside debug mode. A list must be set before start(),
 * since run reads none after it has begun.
 */
package com.dallemex.android.knx.service;

import android.os.Looper;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.model.Device;
import com.dallemex.android.knx.model.GroupAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Read State via KNX in a Background-Thread
 * 
 * Read the Dimmer, Temp, Switch, HVAC States into the Application so ui is updated
 * 
 */
public class KNXStateReader extends Thread {

	/**
	 * Only one of these four lists is used per run; the null checks in run decide which.
	 */
	private List<Collection<? extends Device>> roomExpandableList;
	private List<Collection<? extends GroupAddress>> deviceExpandableList = null;
	private List<Device> roomDeviceList = null;
	private List<GroupAddress> groupAddressList = null;

	private void readKNXStateForList(List<Device> childList) {
		for (Device dev : childList) {
			List<GroupAddress> itemList = dev.groupAddresses();
			readKNXStateForGAList(itemList);

		}

	}

	private void readKNXStateForExpandableList(
			List<Collection<? extends Device>> childList) {
		for (Iterator<Collection<? extends Device>> iterator = childList
				.iterator(); iterator.hasNext();) {
			// Each inner collection is cast to ArrayList, so other Collection types fail here with
			// a ClassCastException.
			ArrayList<Device> devices = (ArrayList<Device>) iterator.next();
			readKNXStateForList(devices);

		}
	}

	private void readKNXStateForDeviceExpandableList(
			List<Collection<? extends GroupAddress>> childList) {
		for (Iterator<Collection<? extends GroupAddress>> iterator = childList
				.iterator(); iterator.hasNext();) {
			ArrayList<GroupAddress> gas = (ArrayList<GroupAddress>) iterator
					.next();
			readKNXStateForGAList(gas);

		}
	}

	private void readKNXStateForGAList(List<GroupAddress> childList) {
		for (GroupAddress ga : childList) {
			// A null readStatus counts as enabled; only an explicit false skips the address.
			if (ga.readStatus == null || ga.readStatus) {
				// Dirty defaults to true, so a null is passed instead of the cached value, which
				// is presumably what makes the read hit the bus.
				if (ga.dirty == null) {
					ga.dirty = true;
				}
				// DPT names are compared ignoring case; an address with any other DPT triggers no
				// read but still waits the pause below.
				if ("1.001".equalsIgnoreCase(ga.getDpt())
						|| "1.002".equalsIgnoreCase(ga.getDpt())
						|| "1.001C".equalsIgnoreCase(ga.getDpt())) {
					// The status address is used only when set, not "0/0/0" and at least 5
					// characters long, the length of the shortest three-part form such as "1/2/3";
					// otherwise the write address is read.
					if (ga.addressStatus != null
							&& !"0/0/0".equals(ga.addressStatus)
							&& ga.addressStatus.length() >= 5) {
						KNXApplication.readSwitchStatus(ga.addressStatus,
								ga.dirty ? null : ga.value);
					} else {
						KNXApplication.readSwitchStatus(ga.address,
								ga.dirty ? null : ga.value);
					}
				} else if ("5.001".equalsIgnoreCase(ga.getDpt())) {
					if (ga.addressStatus != null
							&& !"0/0/0".equals(ga.addressStatus)
							&& ga.addressStatus.length() >= 5) {
						KNXApplication.readDimmerStatus(ga.addressStatus,
								ga.dirty ? null : ga.value);
					} else {
						KNXApplication.readDimmerStatus(ga.address,
								ga.dirty ? null : ga.value);
					}
				} else if ("9.001".equalsIgnoreCase(ga.getDpt())
						|| "9.001A".equalsIgnoreCase(ga.getDpt())) {
					if (ga.addressStatus != null
							&& !"0/0/0".equals(ga.addressStatus)
							&& ga.addressStatus.length() >= 5) {
						KNXApplication.readFloatStatus(ga.addressStatus, ga.dirty ? null : ga.value);
					} else {
						KNXApplication.readFloatStatus(ga.address, ga.dirty ? null : ga.value);
					}
				} else if ("20.102".equalsIgnoreCase(ga.getDpt())) {
					if (ga.addressStatus != null
							&& !"0/0/0".equals(ga.addressStatus)
							&& ga.addressStatus.length() >= 5) {
						KNXApplication.readHVACStatus(ga.addressStatus, ga.dirty ? null : ga.value);
					} else {
						KNXApplication.readHVACStatus(ga.address, ga.dirty ? null : ga.value);
					}
				}
				try {
					if (!KNXApplication.isDebugmode()) {
						// The pause spaces out reads so the addresses of a long list are not
						// queried in a burst.
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void run() {
		// Gives this thread a Looper, which Android needs for any Handler or Toast created on it.
		Looper.prepare();
		// Polls once a second, at most five times, until KNXApplication holds a service.
		for (int i = 0; i < 5 && KNXApplication.getService() == null; i++) { // wait
																				// max
																				// 5
																				// seconds
																				// until
																				// service
																				// is
																				// available
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// If the service still isn't there after the wait, nothing is read and the thread ends.
		if (KNXApplication.getService() != null) {
			if (this.deviceExpandableList != null) {
				readKNXStateForDeviceExpandableList(deviceExpandableList);
			} else if (this.groupAddressList != null) {
				readKNXStateForGAList(groupAddressList);
			} else if (this.roomExpandableList != null) {
				readKNXStateForExpandableList(roomExpandableList);
			} else if (this.roomDeviceList != null) {
				readKNXStateForList(roomDeviceList);
			}
		}
	}

	public List<Collection<? extends GroupAddress>> getDeviceExpandableList() {
		return this.deviceExpandableList;
	}

	public void setDeviceExpandableList(
			List<Collection<? extends GroupAddress>> deviceExpandableList) {
		this.deviceExpandableList = deviceExpandableList;
	}

	public List<Device> getRoomDeviceList() {
		return this.roomDeviceList;
	}

	public void setRoomDeviceList(List<Device> roomDeviceList) {
		this.roomDeviceList = roomDeviceList;
	}

	public List<GroupAddress> getGroupAddressList() {
		return this.groupAddressList;
	}

	public void setGroupAddressList(List<GroupAddress> groupAddressList) {
		this.groupAddressList = groupAddressList;
	}
	public List<Collection<? extends Device>> getRoomExpandableList() {
		return this.roomExpandableList;
	}

	public void setRoomExpandableList(
			List<Collection<? extends Device>> roomExpandableList) {
		this.roomExpandableList = roomExpandableList;
	}

}
