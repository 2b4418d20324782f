/*
 * Gathers the SDO addresses for an EPS1 unit and its two sensors: node IDs, main indexes and their
 * subindexes. Each block is a main index followed by its subindexes, and several blocks reuse
 * small subindex numbers. getSdoRequestList combines chosen pairs into SdoData entries of node,
 * main index, subindex and label, adding the sensor-related reads only when asked to.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import java.util.ArrayList;

import se.alretra.microconf.system.communication2.SdoData;

public class Eps1ODIndexInfo
{	
	/**
	 * Most requests go to this node. Only xSign, ySign and the raw model index are read from the
	 * sensor nodes below.
	 */
	final static public int nodeId = 0x0c;
	final static public int tiltSensor_nodeId = 0x20;
	final static public int rotationSensor_nodeId = 0x7e;
	
	/**
	 * Read on the rotation sensor's own node, not on the EPS node.
	 */
	final static public int mainIndex_rotationSensorFeedback = 0x2300;
	final static public int subIndex_rawTiltRotatorModelIndex = 1;

	// eps
	final static public int mainIndex_legacyRawDataFromSensor = 0x2000;
	/**
	 * Its subindexes are 2 and 5 to 9. Subindexes 7 to 9 (error register, alarms, warning) share
	 * numbers with the EPS2 status object at the same main index.
	 */
	final static public int mainIndex_dc2SensorFeedback = 0x3003;
	final static public int subIndex_tiltRotatorModelIndex = 2;
	final static public int subIndex_rotationSensorErrorCode = 5;
	final static public int subIndex_tiltSensorErrorCode = 6;
	final static public int subIndex_errorRegister = 7;
	final static public int subIndex_alarms = 8;
	final static public int subIndex_warning = 9;
	
	// eps version
	final static public int mainIndex_softwareInfo = 0x5ffe;
	final static public int subIndex_majorVersion = 1;
	final static public int subIndex_minorVersion = 2;
	final static public int subIndex_bugFixVersion = 3;
	final static public int subIndex_betaVersion = 4;

	final static public int mainIndex_identityInfo = 0x1018;
	/**
	 * Tilt and rotation sensor info share the subindex constants 1 to 5, and the request list asks
	 * each only for subindex 5, the detection flag.
	 */
	final static public int mainIndex_tiltSensorInfo = 0x3004;
	final static public int mainIndex_rotationSensorInfo = 0x3005;
	final static public int subIndex_sensorVendorID = 1;
	final static public int subIndex_sensorProductCode = 2;
	final static public int subIndex_sensorRevisionNumber = 3;
	final static public int subIndex_sensorSerialNumber = 4;
	final static public int subIndex_sensorIsDetected = 5;

	/**
	 * Both sign objects are read at subindex 0 on the tilt sensor node.
	 */
	final static public int mainIndex_xSign = 0x2012;
	final static public int mainIndex_ySign = 0x2212;
	
	final static public int mainIndex_productionData = 0x5ffd;
	final static public int subIndex_serialNumber = 1;
	final static public int subIndex_hardwareRevision = 5;

	/**
	 * Settings hold seven subindexes, 1 to 7. The request list reads 2 and 3 and, with sensors, 4
	 * to 6.
	 */
	final static public int mainIndex_settings = 0x2001;
	final static public int subIndex_j1939PGTransmitPeriodTime = 1;
	final static public int subIndex_j1939Baudrate = 2;
	final static public int subIndex_sensorDataFixedFrequencyMode = 3;
	final static public int subIndex_tiltSensorEnabled = 4;
	final static public int subIndex_rotationSensorEnabled = 5;
	final static public int subIndex_tiltSensorMountOrientation = 6;
	final static public int subIndex_sensorsEnabled = 7;

	/**
	 * Dimensions and diagnostics each run over subindexes 1 to 8 in order.
	 */
	final static public int mainIndex_tiltrotatorDimensions = 0x2003;
	final static public int subIndex_dim1 = 1;
	final static public int subIndex_dim2 = 2;
	final static public int subIndex_dim3 = 3;
	final static public int subIndex_dim4 = 4;
	final static public int subIndex_dim5 = 5;
	final static public int subIndex_dim6 = 6;
	final static public int subIndex_dim7 = 7;
	final static public int subIndex_dim8 = 8;

	final static public int mainIndex_sdgDiagnostics = 0x2004;
	final static public int subIndex_sdgDiag0 = 1;
	final static public int subIndex_sdgDiag1 = 2;
	final static public int subIndex_sdgDiag2 = 3;
	final static public int subIndex_sdgDiag3 = 4;
	final static public int subIndex_sdgDiag4 = 5;
	final static public int subIndex_sdgDiag5 = 6;
	final static public int subIndex_sdgDiag6 = 7;
	final static public int subIndex_sdgDiag7 = 8;

	/**
	 * Builds a new list on each call, in a fixed order. Nine reads are always added: four version
	 * parts, serial number, hardware revision and three settings. When inChargeOfSensors is true,
	 * 13 sensor reads follow, for 22 entries; with false the list stops at 9.
	 */
	public static ArrayList<SdoData> getSdoRequestList(boolean inChargeOfSensors) {

		ArrayList<SdoData> sdoList = new ArrayList<SdoData>();

		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_majorVersion, "majorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_minorVersion, "minorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_bugFixVersion, "bugFixVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_betaVersion, "betaVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, subIndex_serialNumber, "subIndex_SerialNumber"));

		sdoList.add(new SdoData(nodeId, mainIndex_productionData, subIndex_hardwareRevision, "subIndex_hardwareRevision"));
		// These settings are added in reverse subindex order, 3, 2 and then 1.
		sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_sensorDataFixedFrequencyMode, "subIndex_sensorDataFixedFrequencyMode"));
		sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_j1939Baudrate, "subIndex_j1939Baudrate"));
		sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_j1939PGTransmitPeriodTime, "subIndex_j1939PGTransmitPeriodTime"));

		// Detection flags, sign objects, model index, sensor settings and error status are
		// requested only when this unit handles the sensors.
		if (inChargeOfSensors)
		{
			sdoList.add(new SdoData(nodeId, mainIndex_rotationSensorInfo, subIndex_sensorIsDetected, "subIndex_isDetected"));
			sdoList.add(new SdoData(nodeId, mainIndex_tiltSensorInfo, subIndex_sensorIsDetected, "subIndex_isDetected"));
			// The literal 0x0 is the subindex, and the request goes to the tilt sensor node.
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_xSign, 0x0, "xSign"));
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_ySign, 0x0, "ySign"));
			// The model index comes from subindex 1 of the rotation sensor's feedback object, not
			// from the EPS node.
			sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_rotationSensorFeedback, subIndex_rawTiltRotatorModelIndex, "tiltRotatorModelIndex"));

			sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_tiltSensorEnabled, "subIndex_tiltSensorEnabled"));
			sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_rotationSensorEnabled, "subIndex_rotationSensorEnabled"));
			sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_tiltSensorMountOrientation, "subIndex_tiltSensorOrientation"));

			// Five reads of the feedback object, subindexes 5 to 9.
			sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_rotationSensorErrorCode, "rotationSensorErrorCode"));
			sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_tiltSensorErrorCode, "tiltSensorErrorCode"));
			sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_errorRegister, "errorRegister"));
			sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_alarms, "alarms"));
			sdoList.add(new SdoData(nodeId, mainIndex_dc2SensorFeedback, subIndex_warning, "warning"));		
		}

		return sdoList;
	}

}
