/*
 * Uses a background thread, created by the first asyncScanPort call, that runs a Bluetooth inquiry
 * whenever startAsyncScan is set and otherwise sleeps 10 seconds between checks. The nested
 * PortScanListener stores matching devices under their display names and reports them to the
 * current scanListener. getDevice looks up the serial port service for a stored device and blocks
 * on serviceLock until that search completes. It then connects and keeps sending serial-number
 * commands until eventOccured parses a reply and sets scanComplete.
 */
package se.alretra.microconf.system.communication.bt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.communication.IPortScanner;
import se.alretra.microconf.system.communication.ISerialCommunication;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Finds Bluetooth devices whose names start with "RN42-" or "Alretra". It opens a serial link to
 * a chosen device and confirms it by reading its serial number.
 */
public class BtPortScanner implements IPortScanner, IListener{

	private Listener scanListener;
	private final DiscoveryListener discoveryListener = new PortScanListener();
	/**
	 * Keyed by the name shown to the user, so RN42 devices are stored under their converted name;
	 * rediscovering a device replaces its entry.
	 */
	private final Map<String, RemoteDevice> devices = new HashMap<String, RemoteDevice>();
	/**
	 * Set by servicesDiscovered on the Bluetooth callback and read by getDevice once the search
	 * has finished.
	 */
	private String deviceUrl;
	private boolean scanComplete;
	private BtSerialCommunication serialComm;
	private final Object serviceLock = new Object();

	boolean asyncThreadStarted;
	boolean startAsyncScan;
	Thread t;

	@Override
	public void asyncScanPort(Listener listener) {
		startAsyncScan = true;
		scanListener = listener;

		// The first call creates the scan thread. Once it is running, later calls interrupt its
		// sleep, so a new request starts without waiting up to 10 seconds.
		if(!asyncThreadStarted) {
			t = new Thread(new Runnable(){

				public void run(){
					asyncThreadStarted = true;

					while(true){

						if(startAsyncScan){
							MicroLogger.getLogger().info("scan bt ports...");
							scanComplete = false;

							try {
								boolean started = LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, discoveryListener);
								if (!started) {
									MicroLogger.getLogger().info("Bluetooth discovery could not be started");
								}					
							} catch (BluetoothStateException e) {
								// On these failures the current scanListener is told the
								// scan is complete. After success, completion comes from
								// inquiryCompleted through scanListener.
								scanListener.onComplete();
							} catch (UnsatisfiedLinkError e) {
								MicroLogger.getLogger().info("Bluetooth discovery could not be started (UnsatisfiedLinkError)");
								e.printStackTrace();
								scanListener.onComplete();
							} catch (Exception e) {
								MicroLogger.getLogger().info("Bluetooth discovery could not be started (Exception)");
								e.printStackTrace();
								scanListener.onComplete();
							}

							// The request is cleared even after a failure, so nothing is retried
							// until asyncScanPort is called again.
							startAsyncScan = false;
						}

						try{
							Thread.sleep(10000);
						}catch(InterruptedException e){}
					}
				}
			});

			t.start();
		}else{
			t.interrupt();
		}
	}

	@Override
	public ISerialCommunication scanPort() {
		return null;
	}

	@Override
	public void cancel() {
		// Runs on a new thread, so cancel returns without waiting for cancelInquiry.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(discoveryListener);
				} catch (BluetoothStateException e) {
					MicroLogger.getLogger().exception(e);
				}				
			}
		});
		
		t.start();
	}

	@Override
	public ISerialCommunication getDevice(final String deviceId) {

		// Only names reported by an earlier inquiry are known; any other id returns null.
		RemoteDevice d = devices.get(deviceId);
		if (d == null) 
			return null;

		if(serialComm != null)
			serialComm.waitForLock();

		try {
			// 0x1101 is the Serial Port Profile service class UUID.
			UUID serviceUuid= new UUID(0x1101);
		
			deviceUrl = null;

		
			synchronized (serviceLock) {
				LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null, new UUID[] {serviceUuid}, d, discoveryListener);
				// Blocks until serviceSearchCompleted calls notify. The search is started while the
				// lock is held, so the notify cannot come before this wait starts.
				serviceLock.wait();
			}
			// deviceUrl is cleared before each search, so only a URL found for this device is
			// used here.
			if (deviceUrl == null)
				return null;

			scanComplete = false;
			serialComm = new BtSerialCommunication();
			if (serialComm.connect(deviceUrl)) {
				
				d.authenticate();
				serialComm.addRawDataListener(this);
	
				// try to read the serial number
	
				try {
					// One command is sent first, then the loop resends it up to 20 times, 700 ms
					// apart (about 14 seconds), until eventOccured sets scanComplete.
					serialComm.write(new CommandMessage(false, 0, 0, 0, 1, true));
				} catch (IOException e) {
					MicroLogger.getLogger().severe("Could not write to port: " + deviceUrl);
					return null;
				}
	
				int retry = 20;
				while (retry-- > 0 && !scanComplete) {
					try {
						serialComm.write(new CommandMessage(false, 0, 0, 0, 1, true));
					} catch (IOException e) {
						MicroLogger.getLogger().exception(e);
						return null;
					}
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {}
				}
	
				// With no reply, the link is closed on a separate thread and null is returned
				// below.
				if(scanComplete == false){
					new Thread(new Runnable(){
						public void run(){
							serialComm.close();
						}
					}).start();
				}
			}
			// If connect failed, scanComplete is still false from above, so null is returned.
			return scanComplete ? serialComm : null;
			

		} catch (BluetoothStateException e) {
			MicroLogger.getLogger().exception(e);
			return null;
		} catch (InterruptedException e) {
			MicroLogger.getLogger().exception(e);
			return null;
		} catch (IOException e) {
			MicroLogger.getLogger().exception(e);
			return null;
		}
	}

	@Override
	public void eventOccured(Object event) {
		// Handles raw text from the serial link. Only the first command response with index 0 is
		// taken as the serial number; once scanComplete is set, further replies are ignored.
		DataParser parser = new DataParser((String)event);
		if (scanComplete == false && parser.isCommandResponse() && parser.getIndex() == 0) {
			serialComm.setSerialNumber(parser.getValue());
			scanComplete = true;
		}
	}

	private String convertFromRn(String name)
	{
		// Keeps everything after the 5-character "RN42-" prefix. For example, "RN42-1234" becomes
		// "Alretra-DC2 (U1234)".
		return "Alretra-DC2 (U" + name.substring(5) + ")";
	}

	class PortScanListener implements DiscoveryListener
	{

		@Override
		public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
			try {
				// Passing false lets the stack return a cached name instead of always querying the
				// device; names matching neither prefix are ignored.
				String name = btDevice.getFriendlyName(false);
				if (name.startsWith("RN42-")) {
					name = convertFromRn(name);
					devices.put(name, btDevice);
					scanListener.onDeviceFound(name);
				}
				else if (name.startsWith("Alretra")) {
					devices.put(name, btDevice);
					scanListener.onDeviceFound(name);
				}
			}
			catch(IOException e) {
				MicroLogger.getLogger().warning("Cannot read BT device name: " + e.getMessage());
			}
		}

		@Override
		public void inquiryCompleted(int discType) {
			MicroLogger.getLogger().info("Device Inquiry completed!");
			scanListener.onComplete();
		}
		@Override
		public void serviceSearchCompleted(int transID, int respCode) {
			// Wakes getDevice for any response code; a failed or empty search leaves deviceUrl
			// null, and getDevice then returns null.
			synchronized (serviceLock) {
				serviceLock.notify();				
			}
		}
		@Override
		public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
			// Keeps only the first record's URL, requesting authentication without encryption.
			deviceUrl = servRecord[0].getConnectionURL(ServiceRecord.AUTHENTICATE_NOENCRYPT, false);
		}
	}
}
