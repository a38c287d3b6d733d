/*
 * Subclasses Calimero's ProcessCommunicatorImpl without adding anything, and the constructor hands
 * the network link to the parent, which may throw KNXLinkClosedException.
 */
package com.dallemex.android.knx.service.knx;

import tuwien.auto.calimero.link.KNXLinkClosedException;
import tuwien.auto.calimero.link.KNXNetworkLink;
import tuwien.auto.calimero.process.ProcessCommunicatorImpl;

public class MyProcessCommunicator extends ProcessCommunicatorImpl {

	public MyProcessCommunicator(KNXNetworkLink link)
			throws KNXLinkClosedException {
		super(link);
	}

}
