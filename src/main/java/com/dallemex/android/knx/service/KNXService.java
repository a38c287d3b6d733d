/*
 * Keeps one KNXnet/IP link and process communicator in static fields, opens it on a background
 * thread when the service is created, and offers read and write calls keyed by group-address
 * strings such as "1/2/3". Each call parses the address, gets the communicator through
 * getProcessCommunicator, which reopens the link when it is closed, and sends or reads the value
 * with a datapoint type. On a KNX failure it clears the connected flag, tries to reconnect and
 * posts the error text as the application's service status. Connection state changes reach the
 * application on the current activity's UI thread, only while an activity exists. HOST, PORT,
 * TUNNELMODE and PHONEIP configure the next link, so they must be set before a connection attempt.
 */
package com.dallemex.android.knx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dallemex.android.knx.KNXApplication;
import com.dallemex.android.knx.Params;
import com.dallemex.android.knx.R;
import com.dallemex.android.knx.service.knx.MyProcessCommunicator;
import com.dallemex.android.knx.service.knx.MyProcessListener;
import com.dallemex.android.knx.utils.ExceptionHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

import tuwien.auto.calimero.GroupAddress;
import tuwien.auto.calimero.exception.KNXException;
import tuwien.auto.calimero.knxnetip.Discoverer;
import tuwien.auto.calimero.knxnetip.KNXnetIPConnection;
import tuwien.auto.calimero.knxnetip.servicetype.SearchResponse;
import tuwien.auto.calimero.link.KNXNetworkLink;
import tuwien.auto.calimero.link.KNXNetworkLinkIP;
import tuwien.auto.calimero.link.medium.KNXMediumSettings;
import tuwien.auto.calimero.link.medium.TPSettings;
import tuwien.auto.calimero.process.ProcessCommunicator;

public class KNXService extends Service {

	private final static String TAG = "KNXService";
	/**
	 * Remote gateway host; read each time a new link is built.
	 */
	public static String HOST = "";
	public static int PORT = KNXnetIPConnection.DEFAULT_PORT;
	/**
	 * When set to more than 4 characters, getLocalIpAddress returns it instead of scanning the
	 * network interfaces.
	 */
	public static String PHONEIP;
	public static boolean TUNNELMODE = true;

	/**
	 * Static, so the link outlives a single service instance; it is replaced only when null or no
	 * longer open.
	 */
	public static KNXNetworkLink lnk = null;
	public static ProcessCommunicator pc = null;
	/**
	 * Static timestamp, in milliseconds, of the last reported connection failure; used to limit
	 * reports to one per 3 minutes.
	 */
	private static long lastExceptionTime = 0;
	/**
	 * createTCPLinkIntern does nothing while this is true, so it must be cleared before a
	 * reconnect attempt can run.
	 */
	private boolean connected = false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered; the service becomes reachable through KNXApplication.setService.
		return null;
	}

	@Override
	public void onCreate() {
		try {
			// Returns at once because the link opens on its own thread, so the service is
			// registered before the link is ready.
			createTCPLink();
			KNXApplication.setService(this);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			setConnected(false);
		}
	}

	@Override
	public void onDestroy() {
		KNXApplication.setService(null);
		// Closing the shared link here makes the next createTCPLinkIntern build a fresh one.
		setConnected(false);
		if (lnk != null) {
			lnk.close();
			lnk = null;
		}
	}
	
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
		// Besides the flag, pushes the matching state code to the UI.
		setConnectionState(connected ? Params.CODE_CONNECTION_CONNECTED : Params.CODE_CONNECTION_DISCONNECTED);
	}
	
	/**
	 * Returns null when the local address can't be resolved or the search fails or is interrupted,
	 * so callers must check for null.
	 */
	public static SearchResponse[] startDiscovery(boolean useNAT) {
		SearchResponse[] responses = null;

		Discoverer d;
		try {
			// Binds the search to the local IPv4 address found by getLocalIpAddress on the default
			// KNXnet/IP port and searches for 60 seconds.
			d = new Discoverer(InetAddress.getByName(getLocalIpAddress()), KNXnetIPConnection.DEFAULT_PORT,
					useNAT, false);
			d
					.startSearch(60, true);
			responses = d.getSearchResponses();
			
		} catch (KNXException e) {
			e.printStackTrace();
		} catch (UnknownHostException | InterruptedException e) {
			e.printStackTrace();
		}
		return responses;
	}

	/**
	 * Opens a separate link, on a free local port, only to see whether the gateway answers, then
	 * closes it; the shared lnk and pc are never touched, and any exception means false.
	 */
	public boolean testConnection(final String ip, final int port, boolean isTunnel, boolean useNAT) {
		boolean isWorking = false;
		
		KNXNetworkLink link;
			KNXMediumSettings medium = TPSettings.TP1;
			try {
				link = new KNXNetworkLinkIP(isTunnel ? KNXNetworkLinkIP.TUNNELING : KNXNetworkLinkIP.ROUTING, new InetSocketAddress(getLocalIpAddress(),0),new InetSocketAddress(ip, port),useNAT,medium);
				link.close();
				isWorking = true;
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		return isWorking;
	}
	/**
	 * Shows the connecting state, then opens the link on a new thread, because Android forbids
	 * network I/O on the main thread.
	 */
	private void createTCPLink() {
		// The progress state is shown before the thread starts, so the UI shows connecting while
		// the link opens.
		setConnectionState(Params.CODE_CONNECTION_PROGRESS);

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				createTCPLinkIntern();
			}
		};
		Thread newThread = new Thread(r);
        newThread.start();
	}

	/**
	 * Synchronized so the startup thread and the reconnects from the read and write methods build
	 * no more than one link at a time; unlike createTCPLink it runs on the caller's thread.
	 */
	private synchronized void createTCPLinkIntern() {
		try {
			boolean useNAT = true;
			if (isConnected() == false) {
				KNXMediumSettings medium = TPSettings.TP1;
				// A new link makes the old communicator useless, so pc is cleared and rebuilt
				// below.
				if (lnk == null || lnk.isOpen() == false) {
					// Binds locally to the default KNXnet/IP port; NAT is off in tunnelling mode
					// and on (useNAT) in routing mode.
					lnk = new KNXNetworkLinkIP(TUNNELMODE ? KNXNetworkLinkIP.TUNNELING : KNXNetworkLinkIP.ROUTING, new InetSocketAddress(getLocalIpAddress(),KNXnetIPConnection.DEFAULT_PORT),new InetSocketAddress(HOST, PORT), TUNNELMODE?false: useNAT,medium);
					pc = null;
				}
				if (pc == null) {
					pc = new MyProcessCommunicator(lnk);
					pc.setResponseTimeout(3);
					pc.addProcessListener(new MyProcessListener());
				}
				setConnected(true);
				KNXApplication.getInstance().setServiceStatus("OK");
			}
		} catch (Exception e) {
			KNXApplication.getInstance().setServiceStatus("NOK");
			Log.e(TAG, "", e);
			setConnected(false);
			long currentTime = new Date().getTime();
			// Example: after a report at time T, the next failure is reported only once the clock
			// passes T + 180000 ms; the start value 0 lets the first failure through.
			if (lastExceptionTime < currentTime - 180000L) { //report at most every 3 minutes
				lastExceptionTime = currentTime;
				// In debug mode a mail intent with version, host, port and mode is started;
				// otherwise a toast is posted to the UI thread.
				if (KNXApplication.isDebugmode() && KNXApplication.getActivity()!= null) {
					KNXApplication.getActivity().getApplicationContext().startActivity(
							ExceptionHelper.getInstance().createMailExceptionIntent(e, "V:" + ExceptionHelper.VERSION +";HOST:"+HOST+";PORT:"+PORT+";MODE:"+TUNNELMODE));
				} else {
					final Runnable r = new Runnable() {
						public void run() {
							Toast.makeText(getBaseContext(), R.string.remote_service_not_connected, Toast.LENGTH_LONG).show();
						}
					};
					if (KNXApplication.getActivity() != null) {
						KNXApplication.getActivity().runOnUiThread(r);
						// The disconnected state is pushed only when an activity exists to run it.
						setConnectionState(Params.CODE_CONNECTION_DISCONNECTED);
					}
				}
			}
		}
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or the interfaces can't be listed.
	 */
	public static String getLocalIpAddress() {
		try {
			if (PHONEIP != null && PHONEIP.length() > 4) {
				return PHONEIP;
			}
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {

						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * May block while it reconnects and can still return null when the link can't be opened.
	 */
	private ProcessCommunicator getProcessCommunicator() {
		ProcessCommunicator pc;
		// check if KNX-Connection is OK
		if (lnk != null && lnk.isOpen() && KNXService.pc != null) {
			pc = KNXService.pc;
		} else {
			createTCPLinkIntern();
			pc = KNXService.pc;
		}
		return pc;
	}

	/**
	 * Nothing is sent when the address doesn't parse or no communicator is available.
	 */
	public void switchLight(String address, boolean value) {
		try {
			GroupAddress ga = convertToKNXGroupAddress(address);
			// The result is stored back into the shared static pc.
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				pc.write(ga, value);
			}
		} catch (KNXException e) {
			// The flag is cleared first because createTCPLinkIntern skips all work while connected
			// is true.
			setConnected(false);
			createTCPLinkIntern(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + address+"------"+e.getMessage(), e);
			printExceptionToGUI(e, address);
		}
	}

	public void dimmLight(String address, int percent) {
		try {
			GroupAddress ga = convertToKNXGroupAddress(address);
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				// DPT 5.001 is the KNX percent type, scaled 0 to 100.
				pc.write(ga, percent, "5.001");
			}
		} catch (KNXException e) {
			setConnected(false);
			createTCPLinkIntern(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + address+"------"+e.getMessage(), e);
			printExceptionToGUI(e, address);
		}
	}

	public void setHVACMode(String address, int mode) {
		try {
			GroupAddress ga = convertToKNXGroupAddress(address);
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				// DPT 5.010 is the KNX unsigned count type, 0 to 255.
				pc.write(ga, mode, "5.010");
			}
		} catch (KNXException e) {
			setConnected(false);
			createTCPLinkIntern(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + address+"------"+e.getMessage(), e);
			printExceptionToGUI(e, address);
		}
	}
	
	public void setFloatValue(String gaStr, float value) {
		try {
			GroupAddress ga = convertToKNXGroupAddress(gaStr);
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				pc.write(ga, value);
			}
		} catch (KNXException e) {
			setConnected(false);
			// Here the reconnect goes through createTCPLink, so it runs on a new thread and this
			// call does not wait for it.
			createTCPLink(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + gaStr+"------"+e.getMessage(), e);
			printExceptionToGUI(e, gaStr);
		}
	}

	/**
	 * Returns 0 when the address is invalid, no communicator exists or the read fails.
	 */
	public float getDimmValue(String address) {
		float value = 0;
		try {
			GroupAddress ga = convertToKNXGroupAddress(address);
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				value = pc.readUnsigned(ga, "5.001");
			}
		} catch (KNXException | InterruptedException e) {
			setConnected(false);
			createTCPLinkIntern(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + address+"------"+e.getMessage(), e);
			printExceptionToGUI(e, address);
		}
		return value;
	}

	/**
	 * Returns false when the address is invalid, no communicator exists or the read fails.
	 */
	public boolean getSwitchValue(String address) {
		boolean value = false;
		try {
			GroupAddress ga = convertToKNXGroupAddress(address);
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				value = pc.readBool(ga);
			}
		} catch (KNXException | InterruptedException e) {
			setConnected(false);
			createTCPLinkIntern(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + address+"------"+e.getMessage(), e);
			printExceptionToGUI(e, address);
		}
		return value;
	}

	public float getFloatValue(String address) {
		float value = 0;
		try {
			GroupAddress ga = convertToKNXGroupAddress(address);
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				value = pc.readFloat(ga);
			}
		} catch (KNXException | InterruptedException e) {
			setConnected(false);
			createTCPLinkIntern(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + address+"------"+e.getMessage(), e);
			printExceptionToGUI(e, address);
		}
		return value;
	}

	public int getHVACValue(String address) {
		int value = 0;
		try {
			GroupAddress ga = convertToKNXGroupAddress(address);
			pc = getProcessCommunicator();
			if (pc != null && ga != null) {
				value = pc.readUnsigned(ga, "5.010");
			}
		} catch (KNXException | InterruptedException e) {
			setConnected(false);
			createTCPLinkIntern(); //Try a fast reconnect
			Log.e(TAG, "GroupAddress: " + address+"------"+e.getMessage(), e);
			printExceptionToGUI(e, address);
		}
		return value;
	}

	/**
	 * Splits on "/" into main, middle and sub group, so "1/2/3" gives GroupAddress(1, 2, 3); extra
	 * tokens are ignored, and a missing or non-numeric token throws, is caught here, and gives
	 * null.
	 */
	private GroupAddress convertToKNXGroupAddress(String addressString) {
		GroupAddress address = null;
		try {
			StringTokenizer st = new StringTokenizer(addressString, "/");
			int first = Integer.parseInt(st.nextToken().trim());
			int second = Integer.parseInt(st.nextToken().trim());
			int third = Integer.parseInt(st.nextToken().trim());
			address = new GroupAddress(first, second, third);
		} catch (Exception e) {
			if (KNXApplication.isDebugmode()) {
				KNXApplication.getActivity().getApplicationContext().startActivity(
						ExceptionHelper.getInstance().createMailExceptionIntent(e, "V:" + ExceptionHelper.VERSION + ";GA:"+addressString));
			}else {
				// Posted to the UI thread, because the reads call this from a background thread.
				final String text = "Error in GA: "+ addressString;
				final Runnable r = new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
					}
				};
				if (KNXApplication.getActivity() != null) {
					KNXApplication.getActivity().runOnUiThread(r);
				}
			}
			// Runs in both modes, so the bad address also appears in the service status.
			printExceptionToGUI(e, addressString); 
		}
		return address;
	}

	/**
	 * A null address leaves the address out of the status text.
	 */
	public static void printExceptionToGUI(final Exception e, String ga) {
		if (ga != null) {
			KNXApplication.getInstance().setServiceStatus("Error(" + ga + "): "+e.getMessage());
		} else {
			KNXApplication.getInstance().setServiceStatus("Error: "+e.getMessage());
		}
	}
	/**
	 * The state change is dropped when no activity is present.
	 */
	private void setConnectionState(final int status) {

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				KNXApplication.setConnectionState(status);
			}
		};
		if (KNXApplication.getActivity() != null) {
			KNXApplication.getActivity().runOnUiThread(r);
		}
	}

}
