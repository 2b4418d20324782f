/*
 * Links the program to a cabin module and keeps an IModel in step with it. The USB scanner is
 * chosen per attempt: JD2XX when its native library is loaded, otherwise RXTX. Bluetooth is used
 * as a fallback or through discovery. Each connect path builds an RxTxCommunicationHandler with
 * heartbeat and reports to the stored IConnectionStateListener. connectApplicationModel then reads
 * system info, parameters and tool parameters, fills the model and routes incoming updates into
 * it. Local model changes come back through parameterChanged and toolParameterChanged and go out
 * as messages, with block flags so received values are not sent back. A port serial number of 1
 * marks bootloader mode, which stops most outgoing commands.
 */
package se.alretra.microconf.system.communication2;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import jd2xx.JD2XX;

import se.alretra.microconf.system.communication.AbstractMessage;
import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication.IMessage;
import se.alretra.microconf.system.communication.IPortScanner;
import se.alretra.microconf.system.communication.ISerialCommunication;
import se.alretra.microconf.system.communication.IUpdateEventListener;
import se.alretra.microconf.system.communication.ParameterInitializer;
import se.alretra.microconf.system.communication.ParameterMessage;
import se.alretra.microconf.system.communication.PcCommunicationConstants;
import se.alretra.microconf.system.communication.RawDataAdapter;
import se.alretra.microconf.system.communication.RxTxCommunicationHandler;
import se.alretra.microconf.system.communication.ToolParameterMessage;
import se.alretra.microconf.system.communication.bootloader.IBootloader;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.communication.bootloader.cabin.CabinBootloader;
import se.alretra.microconf.system.communication.bootloader.cabin.CabinBootloaderModel;
import se.alretra.microconf.system.communication.bootloader.cabin.CabinHexFileReader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.ExpansionModuleBootloader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.HexFileReader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.IHexDataReader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloaderModel;
import se.alretra.microconf.system.communication.bt.BtPortScanner;
import se.alretra.microconf.system.communication.serial.J2dxxPortScanner;
import se.alretra.microconf.system.communication.serial.RxtxPortScanner;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.IToolParameterChangedListener;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.util.Version;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * Connection towards the cabin module. Establishes connections and transfers
 * data to and from the cabin module. A model is also connected to transfer
 * data between the modules.
 */
public class CabinModuleCommunication implements ICommunication, IPortScanner.Listener, IModelListener, IToolParameterChangedListener {

	private static final MicroLogger LOG = MicroLogger.getLogger();
	/**
	 * Passed as the retry count of every ParameterMessage built in parameterChanged.
	 */
	private static final int PARAMETER_MESSAGE_RETIRES = 2;
	private static final int COMMAND_MESSAGE_RETRIES = 2;
	private static final int COMMAND_MESSAGE_TIMEOUT = 300;
	private static final int STANDARD_TIMEOUT = 1000;

	/**
	 * Reassigned on each connect(listener) run, depending on whether the JD2XX native library
	 * loaded.
	 */
	private IPortScanner usbScanner;
	private final IPortScanner btScanner = new BtPortScanner();

	private ICommunicationHandler communicationHandler;

	private IModel model;
	private boolean modelInitialized;
	private ParameterInitializer parameterInitializer;
	private IConnectionStateListener connectionStateListener;

	/**
	 * Per-index flag set true only while a value received from the module is written into the
	 * model, so the resulting parameterChanged callback does not send it back; a missing key
	 * counts as unblocked.
	 */
	private final Map<Integer, Boolean> blockParameters = new HashMap<Integer, Boolean>();
	/**
	 * True only during the bulk model.initializeModel call, so loading every parameter does not
	 * produce one outgoing message per index.
	 */
	private boolean blockAllParameters;

	private final List<IRawDataListener> rawDataListeners = new ArrayList<IRawDataListener>();
	private boolean isConnected;
	private boolean bootloaderModeActive;
	/**
	 * Id of the last Bluetooth device that connected; when set, a failed USB scan reconnects to it
	 * instead of starting discovery, and it is reset to null whenever that device cannot be
	 * obtained.
	 */
	private String latestDeviceId;

	@Override
	public void connect(final IConnectionStateListener listener) {
		// Stored for all later callbacks, including the scanner callbacks onDeviceFound and
		// onComplete and the Bluetooth connect paths.
		connectionStateListener = listener;
		bootloaderModeActive = false;

		new Thread(new Runnable() {

			@SuppressWarnings(value = { "unchecked" })
			@Override
			public void run() {
				if (JD2XX.dllLoaded) {
					usbScanner = new J2dxxPortScanner();
				} else {
					usbScanner = new RxtxPortScanner();
				}
				// Discovery runs alongside the USB scan only when no Bluetooth device is
				// remembered; its results arrive through onDeviceFound and onComplete.
				if (latestDeviceId == null) {
					btScanner.asyncScanPort(CabinModuleCommunication.this);
				}
				// Blocks this worker thread until the scan finishes; null means no USB device was
				// found.
				ISerialCommunication port = usbScanner.scanPort();
				if (null == port) {
					LOG.info("port == null, usbScanComplete()");
					listener.usbScanComplete();
					// Fallback to the remembered device on this same thread; if connectAndWait
					// fails it has already cleared latestDeviceId, so discovery is started for the
					// user to pick a device.
					if (latestDeviceId != null) {
						connectionStateListener.autoBtConnectStarted();
						if (!connectAndWait(latestDeviceId)) {
							btScanner.asyncScanPort(CabinModuleCommunication.this);
							return;
						}
					}
					return;
				}

				LOG.info("port " + port.getPortName() + " serial " + port.getSerialNumber());
				communicationHandler = new RxTxCommunicationHandler(port);
				communicationHandler.setHeartbeatEnabled(true);

				// On loss the handler is closed and connectionLost(1) is reported, but the field
				// keeps the closed handler rather than being set to null as disconnect() does.
				communicationHandler.addConnectionLostEventListener(new IListener() {

					@Override
					public void eventOccured(Object message) {
						LOG.log(Level.SEVERE, "USB Communication lost: " + message);
						communicationHandler.closeConnection();
						isConnected = false;
						connectionStateListener.connectionLost(1);
					}
				});
				// Serial number 1 switches on bootloader mode; it is cleared again only by a
				// successful runBootloader or a completed connectApplicationModel.
				if (port.getSerialNumber() == 1) {
					bootloaderModeActive = true;
				}
				isConnected = true;
				// The second argument is true only on this USB path; both Bluetooth paths pass
				// false.
				connectionStateListener.connectionEstablished(bootloaderModeActive, true);

			}
		}).start();

	}

	@Override
	public void connect(final String deviceId) {

		new Thread(new Runnable() {

			@SuppressWarnings(value = { "unchecked" })
			@Override
			public void run() {

				// Resolves a device id picked from discovery; a null port reports connectionFailed
				// and forgets the remembered id.
				ISerialCommunication port = btScanner.getDevice(deviceId);
				if (null == port) {
					connectionStateListener.connectionFailed();
					latestDeviceId = null;
					return;
				}
				communicationHandler = new RxTxCommunicationHandler(port);
				communicationHandler.setHeartbeatEnabled(true);
				communicationHandler.addConnectionLostEventListener(new IListener() {

					@Override
					public void eventOccured(Object message) {
						LOG.log(Level.SEVERE, "BT Communication lost: " + message);
						communicationHandler.closeConnection();
						isConnected = false;
						connectionStateListener.connectionLost(1);
					}
				});
				if (port.getSerialNumber() == 1) {
					bootloaderModeActive = true;
				}
				isConnected = true;
				latestDeviceId = deviceId;
				connectionStateListener.connectionEstablished(bootloaderModeActive, false);
			}
		}).start();

	}

	/**
	 * Synchronous variant of connect(String) that returns whether the port was obtained;
	 * connectionStateListener must already be set, as connect(listener) does before calling it.
	 */
	@SuppressWarnings(value = { "unchecked" })
	public boolean connectAndWait(String deviceId) {
		ISerialCommunication port = btScanner.getDevice(deviceId);
		if (null == port) {
			latestDeviceId = null;
			LOG.info("port == null");
			return false;
		}
		communicationHandler = new RxTxCommunicationHandler(port);
		communicationHandler.setHeartbeatEnabled(true);
		communicationHandler.addConnectionLostEventListener(new IListener() {

			@Override
			public void eventOccured(Object message) {
				LOG.log(Level.SEVERE, "BT Communication lost:" + message);
				communicationHandler.closeConnection();
				isConnected = false;
				connectionStateListener.connectionLost(1);
			}
		});
		if (port.getSerialNumber() == 1) {
			bootloaderModeActive = true;
		}
		isConnected = true;
		latestDeviceId = deviceId;
		connectionStateListener.connectionEstablished(bootloaderModeActive, false);
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void connectApplicationModel(final IConnectionStateListener tmpListener) {

		// Cleared first so RawDataAdapter callbacks drop incoming data until initModel finishes.
		modelInitialized = false;
		if (communicationHandler == null) {
			LOG.log(Level.SEVERE, "communicationHandler == null");
			return;
		}
		// Requires setModel to have been called, since model is used here without a null check.
		model.clearAlarms();

		new Thread(new Runnable() {

			@Override
			public void run() {

				IListener rawDataListener = new IListener() {
					@Override
					public void eventOccured(Object o) {
						sendRawDataEvent((String) o);
					}
				};

				communicationHandler.addRawDataListener(rawDataListener);
				// RawDataAdapter decodes incoming lines and calls these methods; each one checks
				// modelInitialized, so nothing reaches the model during the initial reads.
				new RawDataAdapter(communicationHandler, new IUpdateEventListener() {
					@Override
					public void parameterEventOccured(final int index, final int value) {
						// Parameter values received while the handler is marked busy sending
						// parameters are ignored.
						if (modelInitialized && !communicationHandler.isBusySendingParams()) {
							// The index is blocked only around setParameter, so the model's
							// callback into parameterChanged skips sending it back.
							blockParameters.put(index, true);
							model.setParameter(index, value, false);
							blockParameters.put(index, false);
						}
					}

					@Override
					public void valueEventOccured(int index, int value) {
						if (modelInitialized) {
							model.setValue(index, value);
						}
					}

					@Override
					public void alarmEventoccured(Alarm alarm) {
						if (modelInitialized) {
							model.addAlarm(alarm);
						}
					}

					@Override
					public void toolParameterEventOccured(int toolIndex, int toolParameterIndex, int toolParameterValue) {
						if (modelInitialized && !communicationHandler.isBusySendingParams()) {
							model.setToolParameter(toolIndex, toolParameterIndex, toolParameterValue);
						}
					}

					@Override
					public void sdoEventOccured(Sdo sdo) {
						if (modelInitialized) {
							model.setSdo(sdo);
						}
					}
				});

				parameterInitializer = new ParameterInitializer(communicationHandler);
				// System info must be read first: its entry 0, a version string, decides how many
				// parameters to read and whether tool parameters exist.
				if (!parameterInitializer.initSystemInfo()) {
					LOG.log(Level.SEVERE, "Failed to read system Info");
					// Only this failure closes the connection; the later read failures report
					// connectionFailed but leave it open.
					communicationHandler.closeConnection();
					if (tmpListener != null) {
						tmpListener.connectionFailed();
					}
					connectionStateListener.connectionFailed();
					return;
				}

				int numberOfParameters = Version.getNumberOfParameters((String) parameterInitializer.getSystemInfoMap().get(0));

				if (!parameterInitializer.initParameters(numberOfParameters)) {
					LOG.log(Level.SEVERE, "Failed to read all parameters");

					if (tmpListener != null) {
						tmpListener.connectionFailed();
					}
					connectionStateListener.connectionFailed();
					return;
				}
				if (Version.isEnabledToolProgram((String) parameterInitializer.getSystemInfoMap().get(0))) {
					if (!parameterInitializer.initToolParameters()) {
						LOG.log(Level.SEVERE, "Failed to read all TOOL parameters");

						if (tmpListener != null) {
							tmpListener.connectionFailed();
						}
						connectionStateListener.connectionFailed();
						return;
					}
				}
				// Set the Connection type in the SystemInfoMap
				parameterInitializer.getSystemInfoMap().put(23, communicationHandler.getConnectionType().toString());
				// Runs only now that parameterInitializer holds data; setModel also calls
				// initModel, so whichever of the two happens last fills the model.
				initModel();

				parameterInitializer.initAlarms();

				parameterInitializer.destroy();

				// Registered only after the initial reads, so a lost message during initialization
				// does not report connectionLost.
				communicationHandler.addMessageLostEventListener(new IListener() {
					@Override
					public void eventOccured(Object o) {
						LOG.log(Level.SEVERE, "Message lost:" + o);
						communicationHandler.closeConnection();
						isConnected = false;
						if (tmpListener != null) {
							tmpListener.connectionLost(1);
						}
						connectionStateListener.connectionLost(1);
					}
				});
				// A completed model connection leaves bootloader mode, re-enabling sendCommand,
				// registerForValue and parameter sends.
				bootloaderModeActive = false;
				if (tmpListener != null) {
					tmpListener.connectionInitalized();
				}
				connectionStateListener.connectionInitalized();
			}
		}).start();
	}

	/**
	 * stop sending/receiving from communicationHandler, the connection is kept open.
	 */
	@Override
	public boolean disconnectApplicationModel() {
		if (communicationHandler != null) {
			communicationHandler.removeAllListeners();
		}
		// With this false, RawDataAdapter callbacks ignore incoming data even if any listener
		// remains attached.
		modelInitialized = false;
		LOG.log(Level.INFO, "Model disconnected");
		return true;
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}

	@Override
	public boolean isRemoteConnected() {
		return false;
	}

	@Override
	public void disconnect() {
		isConnected = false;
		// Setting the handler to null turns the send methods into no-ops through their null
		// checks.
		if (communicationHandler != null) {
			communicationHandler.closeConnection();
			communicationHandler = null;
		}
	}

	@Override
	public void registerForValue(final int index) {
		// Command 10 with the value index as parameter, 3 retries; it is acknowledged only by a
		// value response carrying the same index.
		IMessage message = new CommandMessage(true, 3, STANDARD_TIMEOUT, 10, index, true) {

			@Override
			public boolean isAck(String data) {
				DataParser parser = new DataParser(data);
				if (!parser.isValueResponse()) {
					return false;
				}
				return parser.getIndex() == index;
			}
		};
		if (communicationHandler != null && !bootloaderModeActive) {
			communicationHandler.sendMessage(message);
		}
	}

	@Override
	public void setModel(IModel newModel) {
		// If a model connection already ran, initModel fills this new model straight away.
		model = newModel;
		newModel.addListener(this);
		model.addToolParameterListener(this);
		initModel();
	}

	@Override
	public void parameterChanged(int index, int value) {
		// Parameters with index 100000 and above are not sent to the cabin module
		if (index >= 100000) {
			return;
		}
		// A message goes out only when no bulk load is running, this index is not blocked, a
		// handler exists and bootloader mode is off.
		if (!blockAllParameters && (blockParameters.get(index) == null || !blockParameters.get(index)) && communicationHandler != null && !bootloaderModeActive) {
			// Marks the handler busy so parameter values arriving meanwhile are ignored by
			// parameterEventOccured.
			communicationHandler.setBusySendingParams();
			communicationHandler.sendMessage(new ParameterMessage(true, PARAMETER_MESSAGE_RETIRES, 1500, index, value, true));
		}
	}

	@Override
	public void valueChanged(int index, int value) {
	}

	@Override
	public void alarmChanged(Alarm alarm) {
	}

	@Override
	public void unregisterAllValues() {
		if (communicationHandler != null && !bootloaderModeActive) {
			// Command 13 with parameter 1 and 1000 retries.
			communicationHandler.sendMessage(new CommandMessage(true, 1000, STANDARD_TIMEOUT, 13, 1, true));
		}
	}

	@Override
	public boolean runBootloader(IListener tiltrotorModuleListener, InputStream emhexPath, int nodeNumber) {
		// Flashes one expansion module at the given node number.
		IBootloaderModel tiltrotatorBootloaderModel = new TiltrotatorBootloaderModel();
		boolean bootloadOk = true;

		if (communicationHandler == null) {
			LOG.log(Level.SEVERE, "Commhandler == NULL");
			return false;
		}

		tiltrotatorBootloaderModel.addUpdateListener(tiltrotorModuleListener);

		IHexDataReader hexReader = new HexFileReader();
		ExpansionModuleBootloader bootloader = new ExpansionModuleBootloader(communicationHandler, hexReader, emhexPath, tiltrotatorBootloaderModel);
		// The upgrade-status commands follow whatever the download returned, but sendCommand sends
		// nothing while bootloaderModeActive is true.
		bootloadOk = bootloader.runDownloadSequence(nodeNumber);
		// Read the upgrade status
		sendCommand(70, 0);
		// Set the upgrade status
		sendCommand(71, 1);

		return bootloadOk;
	}

	@Override
	public boolean runBootloader(IListener cabinModuleListener, IListener tiltrotorModuleListener, boolean bootTiltrotatorModule, boolean bootCabinModule,
			InputStream masterhex, InputStream slavehex, InputStream tiltrotorhexPath) {
		int cabinBootloaderVersion = 0;
		int tiltrotatorBootloaderVersion = 0;
		IBootloaderModel cabinBootloaderModel = new CabinBootloaderModel();
		IBootloaderModel tiltrotatorBootloaderModel = new TiltrotatorBootloaderModel();
		boolean bootloadOk = true;

		if (communicationHandler == null) {
			LOG.log(Level.SEVERE, "Commhandler == NULL");
			return false;
		}
		// Only in bootloader mode is the cabin bootloader version asked for, taking the result of
		// sendAndWaitForAck; a value of 50 skips the cabin download.
		if (bootloaderModeActive) {
			cabinBootloaderVersion = communicationHandler.sendAndWaitForAck(new CommandMessage(true, 1, 2000,
					PcCommunicationConstants.commandTable.get("CMD_CABIN_BOOT_GET_VERSION").intValue(), 0, true));
			System.out.println("BOOTLOADER:" + cabinBootloaderVersion);

		}
		cabinBootloaderModel.addUpdateListener(cabinModuleListener);
		tiltrotatorBootloaderModel.addUpdateListener(tiltrotorModuleListener);
		if (bootTiltrotatorModule) {
			switch (tiltrotatorBootloaderVersion) {
			case 50:
				break;
			default:
				IHexDataReader hexReader = new HexFileReader();
				TiltrotatorBootloader bootloader = new TiltrotatorBootloader(communicationHandler, hexReader, tiltrotorhexPath, tiltrotatorBootloaderModel);
				// The tiltrotator download targets node 2.
				bootloadOk = bootloader.runDownloadSequence(2);
				// Read the upgrade status
				sendCommand(46, 0);
				// Set the upgrade status
				sendCommand(72, 1);
				break;
			}

		}
		if (bootCabinModule) {
			// When both modules were requested and the tiltrotator failed, the cabin step is
			// skipped and false is returned.
			if (bootTiltrotatorModule && bootloadOk == false) {
				// Skip the cabin bootloader when the tiltrotator bootloader failed
			} else {
				// Disable the heartbeat while bootloading
				communicationHandler.setHeartbeatEnabled(false);
				switch (cabinBootloaderVersion) {
				case 50:
					break;
				default:
					IBootloader bootloader;
					try {
						bootloader = new CabinBootloader(communicationHandler, cabinBootloaderModel, new CabinHexFileReader(masterhex, slavehex));
						bootloadOk = bootloader.runDownloadSequence();
					} catch (IOException e) {
						MicroLogger.getLogger().exception(e);
						bootloadOk = false;
					}
					break;
				}
				// Enable the heartbeat again
				communicationHandler.setHeartbeatEnabled(true);
			}

		}
		// On failure bootloader mode stays active, so command sending remains suppressed.
		if (!bootloadOk) {
			return false;
		}
		bootloaderModeActive = false;
		return bootloadOk;
	}

	/**
	 * Does nothing until both model and parameterInitializer exist.
	 */
	private void initModel() {
		if (model != null && parameterInitializer != null) {
			model.setSystemInfoMap(parameterInitializer.getSystemInfoMap());
			if (Version.isEnabledToolProgram((String) parameterInitializer.getSystemInfoMap().get(0))) {
				model.setToolParameterArray(parameterInitializer.getToolParameters());
			} else {
				model.setToolParameterArray((int[][]) null);
			}

			int[] parameterArray = parameterInitializer.getParameterArray();
			Map<Integer, Integer> params = new HashMap<Integer, Integer>();
			// Array position becomes the parameter index, e.g. [5, 7] yields {0=5, 1=7}.
			for (int i = 0; i < parameterArray.length; i++) {
				params.put(i, parameterArray[i]);
			}
			// Held true only for initializeModel, so parameterChanged sends nothing for the bulk
			// load.
			blockAllParameters = true;
			model.initializeModel(params);
			blockAllParameters = false;
			modelInitialized = true;
		}
	}

	@Override
	public void sendRawData(final String data) {
		if (communicationHandler == null) {
			return;
		}
		// isAck and isNack both return false, so the text is sent without being matched to any
		// reply.
		communicationHandler.sendMessage(new AbstractMessage(false, 0, 0, true) {
			@Override
			public boolean isNack(String data) {
				return false;
			}

			@Override
			public boolean isAck(String data) {
				return false;
			}

			@Override
			public String getData() {
				return data;
			}
		});
	}

	@Override
	public void sendSdo(Sdo sdo) {
		// The Sdo goes out as its toString text.
		sendRawData(sdo.toString());
	}

	@Override
	public void addRawDataListener(IRawDataListener listener) {
		rawDataListeners.add(listener);
	}

	@Override
	public void removeRawDataListener(IRawDataListener listener) {
		rawDataListeners.remove(listener);
	}

	/**
	 * Called for each received raw line and passes it to every registered listener in the order
	 * they were added.
	 */
	private void sendRawDataEvent(String line) {
		for (IRawDataListener rawDataListener : rawDataListeners) {
			rawDataListener.reportRawDataLine(line);
		}
	}

	@Override
	public void sendCommand(int commandIndex, int commandParameter) {
		if (communicationHandler != null && !bootloaderModeActive) {
			communicationHandler.sendMessage(new CommandMessage(true, COMMAND_MESSAGE_RETRIES, COMMAND_MESSAGE_TIMEOUT, commandIndex, commandParameter, true));
		}
	}

	@Override
	public void sendRemoteCommand(int index, Object obj) {
		// Remote commands are not supported by the cabin module communication
	}

	@Override
	public boolean isBootloaderModeActive() {
		return bootloaderModeActive;
	}

	@Override
	public void onDeviceFound(String name) {
		// Both scanner callbacks need connectionStateListener, which connect(listener) sets.
		connectionStateListener.deviceFound(name);
	}

	@Override
	public void onComplete() {
		connectionStateListener.discoveryComplete();
	}

	@Override
	public void cancelBluetoothScan() {
		btScanner.cancel();
	}

	@Override
	public void cancelUsbScan() {
		usbScanner.cancel();
	}

	@Override
	public void askParameter(final int index) {

		// Command 7 with the parameter index; acknowledged by a set-parameter response for the
		// same index. Requires communicationHandler to be non-null.
		communicationHandler.sendMessage(new CommandMessage(true, COMMAND_MESSAGE_RETRIES, COMMAND_MESSAGE_TIMEOUT, 7, index, true) {
			@Override
			public boolean isAck(String data) {
				DataParser parser = new DataParser(data);
				return parser.isSetParameterResponse() && parser.getIndex() == index;
			}
		});
	}

	@Override
	public void toolParameterChanged(int toolIndex, int parameterIndex, int value) {
		if (communicationHandler != null) {
			// Marks the handler busy so tool parameter values arriving meanwhile are ignored by
			// toolParameterEventOccured.
			communicationHandler.setBusySendingParams();
			communicationHandler.sendMessage(new ToolParameterMessage(true, 7, 400, toolIndex, parameterIndex, value, true));
		}
	}

	@Override
	public ConnectionType getConnectionType() {
		// NONE while there is no handler, e.g. before any connect or after disconnect.
		return communicationHandler != null ? communicationHandler.getConnectionType() : ConnectionType.NONE;
	}

	@Override
	public void registerModel(IModel model) {
		// Models are attached through setModel instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public void addListenerToCommunicationHandler(PropertyChangeListener listener) {
		// Requires an existing handler; calling this before any connect or after disconnect would
		// dereference null.
		communicationHandler.addPropertyChangeListener(listener);
	}
}
