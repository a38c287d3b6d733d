/*
 * Handles group read responses and group writes from the KNX bus, sending both into one private
 * method. That method finds a stored group address for the event's destination and decodes the
 * payload by that address's datapoint type. It then passes the value to the app's status update
 * calls, saves it and adds a timestamped line to the monitor list. Read requests and detach events
 * are ignored. Events with an empty payload, or that arrive while no activity is registered, are
 * dropped without a monitor line.
 */
package com.dallemex.android.knx.service.knx;

import android.util.Log;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.model.GroupAddress;
import com.dallemex.android.knx.service.KNXService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import tuwien.auto.calimero.DetachEvent;
import tuwien.auto.calimero.exception.KNXFormatException;
import tuwien.auto.calimero.process.ProcessEvent;
import tuwien.auto.calimero.process.ProcessListenerEx;

public class MyProcessListener extends ProcessListenerEx {
	private static final String TAG = MyProcessListener.class.getName();

	/**
	 * Formatter with the default pattern and locale, used only to timestamp monitor lines.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat();

	private void processEvent(final ProcessEvent e, String mode) {
		try {
			if (e.getASDU() != null && e.getASDU().length > 0
					&& KNXApplication.getActivity() != null) {
				List<GroupAddress> matches = GroupAddress.getByAddress(
						KNXApplication.getActivity(), e.getDestination()
								.toString());
				// Stays null when no stored address matches, which sends the event down the
				// "(N/A)" branch below.
				GroupAddress groupAddress = null;
				if (matches != null) {
					for (GroupAddress g : matches) {
						if (g.device != null) {
							// readStatus is a Boolean, and null counts as true; the null test must
							// come first so the unboxing in the second test cannot fail. With two
							// matches for one destination, the first one that has a device and a
							// readStatus other than false wins.
							if (g.readStatus == null || g.readStatus == true) {
								groupAddress = g;
								break;
							}
						}
					}
				}
				if (groupAddress != null) {
					// Switch-type datapoints are decoded as a boolean and stored as "true" or
					// "false".
					if ("1.001".equals(groupAddress.getDpt())
							|| "1.002".equalsIgnoreCase(groupAddress.getDpt())
							|| "1.001C"
									.equalsIgnoreCase(groupAddress.getDpt())) {
						groupAddress.value = String.valueOf(asBool(e));
						KNXApplication.updateSwitchStatus(groupAddress.address,
								asBool(e));

					} else if ("5.001".equals(groupAddress.getDpt())) {
						groupAddress.value = String.valueOf(asUnsigned(e,
								"5.001"));
						KNXApplication.updateDimmerStatus(groupAddress.address,
								asUnsigned(e, "5.001"));
					} else if ("9.001".equals(groupAddress.getDpt())
							|| "9.001A".equals(groupAddress.getDpt())) {
						groupAddress.value = String.valueOf(asFloat(e));
						KNXApplication.updateFloatStatus(groupAddress.address,
								asFloat(e));
					} else if ("20.102".equals(groupAddress.getDpt())) {
						// DPT 20.102 is read through the 5.010 unsigned translator, so the mode
						// arrives as a plain number from 0 to 255.
						groupAddress.value = String.valueOf(asUnsigned(e,
								"5.010"));
						KNXApplication.updateHVACStatus(groupAddress.address,
								asUnsigned(e, "5.010"));
					}
					// Runs even when the datapoint matched no branch above, in which case the
					// previously stored value is saved again unchanged.
					groupAddress.save();
					KNXApplication.getInstance().addMonitorItem(
							df.format(new Date()) + ": " + mode + " "
									+ e.getDestination() + ": Value: "
									+ groupAddress.value);
				} else {
					// With no known address, the raw payload bytes are turned into text with the
					// platform charset.
					KNXApplication.getInstance().addMonitorItem(
							df.format(new Date()) + ": " + mode + " "
									+ e.getDestination() + "(N/A): Value: "
									+ new String(e.getASDU()));
				}
			}
		} catch (KNXFormatException ex) {
			// A payload that does not fit its datapoint type is logged and shown in the GUI, and
			// nothing is saved or monitored for that event.
			Log.e(TAG, ex.getMessage(), ex);
			KNXService.printExceptionToGUI(ex, null);
		}
	}

	@Override
	public void groupReadRequest(final ProcessEvent e) {
	}

	@Override
	public void groupReadResponse(final ProcessEvent e) {
		processEvent(e, "Read");
	}

	@Override
	public void groupWrite(final ProcessEvent e) {
		processEvent(e, "Write");
	}

	@Override
	public void detached(final DetachEvent e) {
	}

}
