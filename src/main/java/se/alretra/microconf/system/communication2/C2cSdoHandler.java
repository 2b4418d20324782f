/*
 * Polls a fixed set of SDO read requests addressed to three nodes, sends one-off queued reads and
 * writes, and passes responses to the sensor info controller. The constructor fills the polling
 * list and starts two endless threads. One walks sdoList whenever runThreads is true. The other
 * waits on the sdoQueue monitor until addSdoToQueue sets queueNotified, then drains the queue.
 * onSdoResponse stores each answered value, updates the GUI on the Swing event thread, marks the
 * list entry for polling again and drops matching queue entries.
 */
package se.alretra.microconf.system.communication2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import se.alretra.microconf.gui.info.view.infoSensor.InfoSensorCtrl;

public class C2cSdoHandler extends SdoHandler {

	/**
	 * Entries polled repeatedly by the sending thread; their order here is their send order, and
	 * onSdoResponse writes answered values back into them.
	 */
	private final ArrayList<SdoData> sdoList;
	/**
	 * One-off requests; forEach on a CopyOnWriteArrayList walks a snapshot, so both
	 * sendSdosInQueue and onSdoResponse can remove entries while iterating.
	 */
	private final CopyOnWriteArrayList<SdoData> sdoQueue;

	/*-------------------Node ids-------------*/
	public final int c2c_nodeId = 12;
	/**
	 * These ids serve as case labels in sendSdosInQueue, which is allowed because each is a final
	 * field initialized with a constant.
	 */
	public final int tiltSensor_nodeId = 32;
	public final int rotationSensor_nodeId = 126;

	/* ---------Main indexes and sub indexes------------*/
	public final int mainIndex_rotationSensorFeedback = 0x2300;
	public final int subIndex_rawTiltRotatorModelIndex = 0x01;

	public final int mainIndex_legacyRawDataFromSensor = 0x2000;

	public final int mainIndex_dc2SensorFeedback = 0x3003;
	public final int subIndex_tiltRotatorModelIndex = 0x02;
	public final int subIndex_rotationSensorErrorCode = 0x05;
	public final int subIndex_tiltSensorErrorCode = 0x06;
	public final int subIndex_errorRegister = 0x07;
	public final int subIndex_alarms = 0x08;
	public final int subIndex_warning = 0x09;

	// Software version
	public final int mainIndex_softwareInfo = 0x5FFE;
	public final int subIndex_majorVersion = 0x0001;
	public final int subIndex_minorVersion = 0x0002;
	public final int subIndex_bugFixVersion = 0x0003;
	public final int subIndex_betaVersion = 0x0004;

	// 0x1018
	public final int mainIndex_identityInfo = 0x1018;
	public final int mainIndex_tiltSensorInfo = 0x3004;
	public final int mainIndex_rotationSensorInfo = 0x3005;
	public final int subIndex_vendorID = 0x0001;
	public final int subIndex_productCode = 0x0002;
	public final int subIndex_revisionNumber = 0x0003;
	public final int subIndex_serialNumber = 0x0004;
	public final int subIndex_isDetected = 0x0005;

	// x-, y- signs
	public final int mainIndex_xSign = 0x2012;
	public final int mainIndex_ySign = 0x2212;

	// Production data
	public final int mainIndex_productionData = 0x5FFD;
	public final int subIndex_c2cSerialNumber = 0x0001;
	public final int subIndex_hardwareRevision = 0x0005;

	// Settings
	public final int mainIndex_settings = 0x2001;
	public final int subIndex_j1939PGTransmitPeriodTime = 0x0001;
	public final int subIndex_j1939Baudrate = 0x0002;
	public final int subIndex_sensorDataFixedFrequencyMode = 0x0003;
	public final int subIndex_tiltSensorEnabled = 0x0004;
	public final int subIndex_rotationSensorEnabled = 0x0005;

	public final int mainIndex_storeParameterField = 0x1010;
	public final int subIndex_saveAllParameters = 0x0001;
	public final int subIndex_saveSingleParameter = 0x0002;

	 private int sdoListIndex;
	 private final InfoSensorCtrl infoSensorCtrl;

	 /*--runThreads, this boolean variable enable/disable the sendSdo thread--*/
	 private boolean runThreads;

	 /*--queueNotified, set by addSdoToQueue under the sdoQueue monitor--*/
	 private boolean queueNotified;

	public C2cSdoHandler(InfoSensorCtrl infoSensorCtrl) {
		this.infoSensorCtrl = infoSensorCtrl;
		sdoList = new ArrayList<>();
		sdoQueue = new CopyOnWriteArrayList<>();

		// The list must be filled before the polling thread starts, since that thread iterates
		// sdoList from its first pass.
		initSdoReadRequestList();

		//This thread is sending the SDO requests
		Thread c2cThread = new Thread() {
			@Override
			public void run() {
				while (true)
					try {
						// While runThreads is false the thread only wakes every 500 ms to check
						// the flag; runThreads(true) starts polling on the next check.
						if(runThreads) {
							for (SdoData sdoData : sdoList) {

								// An entry stays marked as sent until onSdoResponse clears the
								// flag; an unanswered request is sent again once SEND_TIMEOUT
								// has passed since it was sent.
								if (!sdoData.getIsSent() || System.currentTimeMillis() - sdoData.getLastSent() >= sdoData.SEND_TIMEOUT) {
									// The flag and timestamp are set before sending, so a response
									// that arrives during sendSdo still clears the flag
									// afterwards.
									sdoData.setIsSent(true);
									sdoData.setLastSent(System.currentTimeMillis());
									sendSdo(sdoData);
								}

								// The pause happens for every entry, sent or not, so one pass over
								// the 29 entries from initSdoReadRequestList takes about 2.9 s,
								// followed by the 5 s pause below.
								Thread.sleep(100);
							}
							Thread.sleep(5000);
						} else {
							Thread.sleep(500);
						}
					} catch (InterruptedException e) {
						// Catching inside the loop means an interrupt is only printed and polling
						// continues.
						e.printStackTrace();
					}

			}
		};
		c2cThread.start();

		Thread genericSdoThread = new Thread() {
			@Override
			public void run() {
				while (true){
					try {
						synchronized (sdoQueue){
							// The flag, not the wakeup itself, decides whether to drain: a notify
							// sent before this thread waits is not lost, and a spurious wakeup
							// sends it back to waiting.
							while (!queueNotified) {
								sdoQueue.wait();
							}
							// The flag is cleared before draining, so an add made during the drain
							// sets it again and triggers another pass.
							queueNotified = false;
						}
						sendSdosInQueue();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
		genericSdoThread.start();
	}

	/**
	 * Replaces the whole polling list with the default read requests.
	 */
	public void initSdoReadRequestList() {

		sdoList.clear();
		sdoListIndex = 0;

		// fill the List<SdoData> used for the SDO read requests
		/* C2C software version */
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_softwareInfo, subIndex_majorVersion, "majorVersion"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_softwareInfo, subIndex_minorVersion, "minorVersion"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_softwareInfo, subIndex_bugFixVersion, "bugFixVersion"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_softwareInfo, subIndex_betaVersion, "betaVersion"));

		/* C2C production data */
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_productionData, subIndex_c2cSerialNumber, "subIndex_c2cSerialNumber"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_productionData, subIndex_hardwareRevision, "subIndex_hardwareRevision"));

		/*Sdo for rotation sensor*/
		sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_vendorID, "subIndex_vendorID"));
		sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_productCode, "subIndex_productCode"));
		sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_revisionNumber, "subIndex_revisionNumber"));
		sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_serialNumber, "subIndex_serialNumber"));

		/* C2C rotation sensor detected */
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_rotationSensorInfo, subIndex_isDetected, "subIndex_isDetected"));

		/*Sdo for tilt sensor*/
		sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_vendorID, "subIndex_vendorID"));
		sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_productCode, "subIndex_productCode"));
		sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_revisionNumber, "subIndex_revisionNumber"));
		sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_serialNumber, "subIndex_serialNumber"));

		/* C2C tilt sensor detected */
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_tiltSensorInfo, subIndex_isDetected, "subIndex_isDetected"));

		/*Sdo for X-; Y- Signs*/
		sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_xSign, 0, "xSign"));
		sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_ySign, 0, "ySign"));

		/* C2C settings */
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_settings, subIndex_j1939Baudrate, "subIndex_j1939Baudrate"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_settings, subIndex_j1939PGTransmitPeriodTime, "subIndex_j1939PGTransmitPeriodTime"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_settings, subIndex_sensorDataFixedFrequencyMode, "subIndex_sensorDataFixedFrequencyMode"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_settings, subIndex_tiltSensorEnabled, "subIndex_tiltSensorEnabled"));
		sdoList.add(new SdoData(c2c_nodeId, mainIndex_settings, subIndex_rotationSensorEnabled, "subIndex_rotationSensorEnabled"));

        /* Tilt rotator model index */
        sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_rotationSensorFeedback, subIndex_rawTiltRotatorModelIndex, "tiltRotatorModelIndex")); //TODO check if works when rotation is connected

        /* C2C sensor feedback */
        sdoList.add(new SdoData(c2c_nodeId, mainIndex_dc2SensorFeedback, subIndex_rotationSensorErrorCode, "rotationSensorErrorCode"));
        sdoList.add(new SdoData(c2c_nodeId, mainIndex_dc2SensorFeedback, subIndex_tiltSensorErrorCode, "tiltSensorErrorCode"));
        sdoList.add(new SdoData(c2c_nodeId, mainIndex_dc2SensorFeedback, subIndex_errorRegister, "errorRegister"));
        sdoList.add(new SdoData(c2c_nodeId, mainIndex_dc2SensorFeedback, subIndex_alarms, "alarms"));
        sdoList.add(new SdoData(c2c_nodeId, mainIndex_dc2SensorFeedback, subIndex_warning, "warning"));
	}

	/**
	 * Entries already marked sent are removed here on a later drain. Unsent entries are sent,
	 * marked sent and left in the queue until a response or the next drain removes them. For a
	 * write to node 32 the sequence is: write, 1 s pause, save-all request to node 32, mark sent,
	 * 1 s pause.
	 */
	public void sendSdosInQueue() {
		sdoQueue.forEach(sdo -> {
			if (sdo.getIsSent()) {
				sdoQueue.remove(sdo);
			} else {
				System.out.println("SENDING SDOS IN QUEUE " + sdo.getName());
				if (sdo.getIsWriteParameter()) {
					sendSdoWriteRequest(sdo);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(sdo.getIsWriteParameter()) {
						// The save-all request goes to the node that received the write; any other
						// node id gets no save.
						switch (sdo.getNodeId()) {
							case c2c_nodeId:
								saveAllC2CParameters();
								break;
							case tiltSensor_nodeId:
								saveAllTiltSensorParameters();
								break;
							case rotationSensor_nodeId:
								saveAllRotationSensorParameters();
								break;
							default:
								break;
						}
					}
				} else {
					sendSdo(sdo);
				}
				// Marking the entry sent lets a later drain remove it even if no response ever
				// arrives.
				sdo.setIsSent(true);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * List entries match on COB id, main index and sub index, and only for read responses. Queue
	 * entries match on main and sub index alone, so any response with those indices, write
	 * responses included, removes them.
	 */
	@Override
	public void onSdoResponse(int cobId, int mainIndex, int subIndex, long value, boolean isWriteResponse) {
		//This function is called from the SdoParser-class when a Sdo-repsponse is received.
		// Sets the new value to the correct Sdo



		//Make Sdo to resendable
		for (final SdoData sdoData : sdoList) {

			//Check if the node received the corresponding SDO
			if(sdoData.isCobIdMatch(cobId, 0x580, mainIndex, subIndex) && !isWriteResponse) {
				// Clearing the flag lets the polling thread read this entry again on its next pass
				// instead of waiting for SEND_TIMEOUT.
				sdoData.setIsSent(false);
				sdoData.setLastUpdate(System.currentTimeMillis());
				sdoData.setValue(value);

				// Var to update the GUI
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// Runs on the Swing event thread, since the response arrives on a
						// communication thread.
						infoSensorCtrl.updateGui(sdoData);
					}
				});
			}
		}
		//remove the sdo from the queue.
		sdoQueue.forEach(
			(sdo) -> {
				if(mainIndex == sdo.getMainIndex() && subIndex == sdo.getSubIndex()){
					System.out.println("InfoSensorCtrl.onSdoResponse() " + "sdoQueue " + "sdo reponse received for: "+ sdo.getName() + ": " + sdo.getValue());
					// Only entries named "sendCustomSdo" report back to the controller, with the
					// value narrowed to int.
					if("sendCustomSdo".equals(sdo.getName())){
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								infoSensorCtrl.returnCustomSdoDataResponse((int) value);
							}
						});
					}
					sdoQueue.remove(sdo);
				}
			}
		);
	}

	public void addToSdoList(SdoData sdoData) {
		sdoList.add(sdoData);
	}
	public boolean removeFromSdoList(SdoData sdoData) {
		return sdoList.remove(sdoData);
	}

	/**
	 * The first match on main and sub index wins and the node is ignored. For
	 * identityInfo/vendorID, the rotation sensor entry is returned because it is added before the
	 * tilt sensor entry.
	 */
	public SdoData getDataFromSdoList(int mainIndex, int subIndex) {
		for (SdoData sdoData : sdoList) {
			if (sdoData.getMainIndex() == mainIndex && sdoData.getSubIndex() == subIndex) {
				return sdoData;
			}
		}
		return null;
	}
	public long getValueFromList(int mainIndex, int subIndex) {
		SdoData sdoData = getDataFromSdoList(mainIndex, subIndex);
		// Returns -1 when no entry matches, so a stored value of -1 cannot be told apart from a
		// missing entry.
		return sdoData != null ? sdoData.getValue() : -1;
	}

	/**
	 * Read by the polling thread on its next loop.
	 */
	public void runThreads(boolean b) {
		runThreads = b;
	}

	public void writeSdo(int mainIndex, int subIndex, int length, int value){
		// 0x0C equals c2c_nodeId, so this always writes to the node with id 12.
		sendSdoWriteRequest(0x0C, mainIndex, subIndex, length, value);
	}

	public void addSdoToQueue(final SdoData sdo) {
		boolean sdoExistsInQueue = false;
		try {
			// contains relies on SdoData equality. If it throws ArrayIndexOutOfBoundsException,
			// the flag stays false and the entry is added.
			sdoExistsInQueue = sdoQueue.contains(sdo);
		}
		 catch (ArrayIndexOutOfBoundsException exception) {
		}
		if(sdoExistsInQueue) {
			System.out.println( sdo.getName() + " already exists in queue!");
		} else {
			sdoQueue.add(sdo);
			// The flag is set under the same monitor the queue thread waits on, so the wakeup is
			// seen even if that thread is busy draining when notify is called.
			synchronized (sdoQueue) {
				queueNotified = true;
				sdoQueue.notify();
			}
		}
	}

	public void saveAllC2CParameters() {
		// Writes a 4-byte value to the store-parameter field's save-all sub index on node 12.
		writeSdo(mainIndex_storeParameterField, subIndex_saveAllParameters, 4, 0x65766173);
	}
	public void saveAllTiltSensorParameters(){
		sendSdoWriteRequest(tiltSensor_nodeId, mainIndex_storeParameterField, subIndex_saveAllParameters, 4, 0x65766173);
	}

	public void saveAllRotationSensorParameters(){
		sendSdoWriteRequest(rotationSensor_nodeId, mainIndex_storeParameterField, subIndex_saveAllParameters, 4, 0x65766173);
	}
	/**
	 * The three save requests are sent back-to-back with no pause, unlike the 1 s spacing between
	 * queued sends.
	 */
	public void saveAllParameters(){
		saveAllC2CParameters();
		saveAllTiltSensorParameters();
		saveAllRotationSensorParameters();
	}
}
