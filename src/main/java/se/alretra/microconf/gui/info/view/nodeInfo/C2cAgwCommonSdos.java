/*
 * Builds the list of SDO read requests for one of two controller nodes, 12 or 27, from the index
 * and subindex constants declared alongside it. getSdoRequestList starts with versioning,
 * production data and the fixed-frequency setting read from the controller itself. When the caller
 * says the controller is in charge of sensors, it adds identity reads addressed straight to the
 * tilt and rotation sensor nodes, plus sensor status and settings reads on the controller.
 * Node-specific entries come last: J1939 bus settings for node 12, and tiltrotator dimensions and
 * identity settings for node 27. Any other node ID gets null instead of a list.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.util.ArrayList;

import se.alretra.microconf.system.communication2.SdoData;

public class C2cAgwCommonSdos {
	/**
	 * These are the only two node IDs getSdoRequestList accepts, and each one selects which
	 * node-specific block is appended at the end.
	 */
	public static final int c2cNodeId = 12;
	public static final int agwNodeId = 27;
	
	/**
	 * Sensor reads are addressed to these fixed IDs, not to the controller node passed in, so a
	 * sensor on any other ID is not queried.
	 */
	public static final int tiltSensor_nodeId = 32;
	public static final int rotationSensor_nodeId = 126;
	
	// IO--------------------------------------------------
	public static final int mainIndex_rotationSensorFeedback = 0x2300;  //8960
	/**
	 * This entry is read from the rotation sensor node, not from the controller, under the
	 * feedback main index above.
	 */
	public static final int subIndex_rawTiltRotatorModelIndex = 1;
	public static final int mainIndex_legacyRawDataFromSensor = 0x2000;
	
	/**
	 * Subindices 5 to 9 below are read from the controller node under this index, and only when
	 * the controller is in charge of sensors.
	 */
	public static final int mainIndex_dc2SensorFeedback = 0x3003;
	public static final int subIndex_tiltRotatorModelIndex = 2;
	
	public static final int subIndex_rotationSensorErrorCode = 5;
	public static final int subIndex_tiltSensorErrorCode = 6;
	public static final int subIndex_errorRegister = 7;
	public static final int subIndex_alarms = 8;
	public static final int subIndex_warning = 9;
	//------------------------------------------

	// VERSIONING--------------------------------------------------
	public static final int mainIndex_softwareInfo = 0x5FFE;
	/**
	 * Subindices 1 to 4 of the software-info index are all read for either controller node.
	 */
	public static final int subIndex_majorVersion = 1;
	public static final int subIndex_minorVersion = 2;
	public static final int subIndex_bugFixVersion = 3;
	public static final int subIndex_betaVersion = 4;
	
	// SENSOR IDENTIFICATION INFO-------------------------------
	public static final int mainIndex_identityInfo = 0x1018;
	/**
	 * Under these two indexes only subIndex_sensorIsDetected is requested, and it is read from the
	 * controller node rather than from the sensor.
	 */
	public static final int mainIndex_tiltSensorInfo = 0x3004;
	public static final int mainIndex_rotationSensorInfo = 0x3005;
	
	// same subindex for tilt and rotation sensor
	public static final int subIndex_sensorVendorID = 1;
	/**
	 * Subindices 1 to 4 are used under mainIndex_identityInfo on the sensor nodes themselves,
	 * while subindex 5 is used only under the two sensor-info indexes on the controller.
	 */
	public static final int subIndex_sensorProductCode = 2;
	public static final int subIndex_sensorRevisionNumber = 3;
	public static final int subIndex_sensorSerialNumber = 4;
	public static final int subIndex_sensorIsDetected = 5;
	
	// ZERO-POINT CALIB.-------------------------------
	public static final int mainIndex_xSign = 0x2012;     			//ZeroOffsetX
	/**
	 * Both zero-offset entries are read from the tilt sensor node at subindex 0.
	 */
	public static final int mainIndex_ySign = 0x2212;     			//ZeroOffsetY

	// PRODUCTION DATA--------------------------------------------------
	public static final int mainIndex_productionData = 0x5FFD;
	/**
	 * Both production-data entries are read from the controller node for either controller ID.
	 */
	public static final int subIndex_serialNumber = 1;
	public static final int subIndex_hardwareRevision = 5;
	
	
	// Common controller config settings
	public static final int mainIndex_settings = 0x2001;
	/**
	 * Subindex 3 of mainIndex_settings is read for every controller, 4 to 6 only when in charge of
	 * sensors, 1 and 2 only for node 12, and 7 and 8 only for node 27.
	 */
	public static final int subIndex_j1939PGTransmitPeriodTime = 1;
	public static final int subIndex_j1939Baudrate = 2;
	public static final int subIndex_sensorDataFixedFrequencyMode = 3;
	public static final int subIndex_tiltSensorEnabled = 4;
	public static final int subIndex_rotationSensorEnabled = 5;
	public static final int subIndex_tiltSensorMountOrientation = 6;
	
	public static final int subIndex_sensorsEnabled = 7;
	public static final int subIndex_agwIdentity = 8;
	
	public static final int mainIndex_tiltrotatorDimensions = 0x2003;
	public static final int subIndex_dim1 = 1;
	public static final int subIndex_dim2 = 2;
	public static final int subIndex_dim3 = 3;
	public static final int subIndex_dim4 = 4;
	public static final int subIndex_dim5 = 5;
	public static final int subIndex_dim6 = 6;
	public static final int subIndex_dim7 = 7;
	public static final int subIndex_dim8 = 8;
	
	/**
	 * Each call returns a fresh list with entries in the order they are added here, or null for
	 * any nodeId other than 12 or 27. There are 7 common entries, plus 21 when inChargeOfSensors
	 * is set, plus 2 for node 12 or 10 for node 27. For example, node 27 with sensors gives 7 + 21
	 * + 10 = 38 requests, and node 12 without sensors gives 9.
	 */
	public static ArrayList<SdoData> getSdoRequestList(final int nodeId, final boolean inChargeOfSensors) {
		if (nodeId != agwNodeId && nodeId != c2cNodeId) {
			return null;
		}
		
		final ArrayList<SdoData> sdoList = new ArrayList<SdoData>();
		
		
		// VERSIONING--------------------------------------------------
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_majorVersion, "majorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_minorVersion, "minorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_bugFixVersion, "bugFixVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_betaVersion, "betaVersion"));
		// PRODUCTION DATA--------------------------------------------------
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, C2cAgwCommonSdos.subIndex_serialNumber, "subIndex_SerialNumber"));
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, C2cAgwCommonSdos.subIndex_hardwareRevision, "subIndex_hardwareRevision"));
		
		// This is read regardless of inChargeOfSensors, so both controllers report fixed-frequency
		// mode.
		sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_sensorDataFixedFrequencyMode, "subIndex_sensorDataFixedFrequencyMode"));
		
		if (inChargeOfSensors) {
		
			// SENSOR IDENTIFICATION INFO-------------------------------
			// rotation sensor		
			sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_sensorVendorID, "subIndex_vendorID"));
			sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_sensorProductCode, "subIndex_productCode"));
			// The rotation sensor's detected flag sits among its identity reads but is sent to the
			// controller node passed in.
			sdoList.add(new SdoData(nodeId, mainIndex_rotationSensorInfo, subIndex_sensorIsDetected, "subIndex_isDetected"));
			// Serial is requested before revision for the rotation sensor, the reverse of the tilt
			// sensor order below; list order is the only ordering this method sets.
			sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_sensorSerialNumber, "subIndex_serialNumber"));			
			sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_sensorRevisionNumber, "subIndex_revisionNumber"));
			// tilt sensor
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_sensorVendorID, "subIndex_vendorID"));
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_sensorProductCode, "subIndex_productCode"));
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_sensorRevisionNumber, "subIndex_revisionNumber"));
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_sensorSerialNumber, "subIndex_serialNumber"));
	
			sdoList.add(new SdoData(nodeId, mainIndex_tiltSensorInfo, subIndex_sensorIsDetected, "subIndex_isDetected"));
	
			
			// ZERO-POINT CALIB.-------------------------------
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_xSign, 0, "xSign"));
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_ySign, 0, "ySign"));
			
			// IO--------------------------------------------------
			sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_rotationSensorFeedback, C2cAgwCommonSdos.subIndex_rawTiltRotatorModelIndex, "tiltRotatorModelIndex"));
	
			// These are per-sensor enable flags from the controller settings; node 27 also gets
			// the combined subIndex_sensorsEnabled entry further down.
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_tiltSensorEnabled, "subIndex_tiltSensorEnabled"));
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_rotationSensorEnabled, "subIndex_rotationSensorEnabled"));
	
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_tiltSensorMountOrientation, "subIndex_tiltSensorOrientation"));
	
	
			// Five status values are read from the controller's sensor-feedback index: two sensor
			// error codes, the error register, alarms and warnings.
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_dc2SensorFeedback, C2cAgwCommonSdos.subIndex_rotationSensorErrorCode, "rotationSensorErrorCode"));
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_dc2SensorFeedback, C2cAgwCommonSdos.subIndex_tiltSensorErrorCode, "tiltSensorErrorCode"));
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_dc2SensorFeedback, C2cAgwCommonSdos.subIndex_errorRegister, "errorRegister"));
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_dc2SensorFeedback, C2cAgwCommonSdos.subIndex_alarms, "alarms"));
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_dc2SensorFeedback, C2cAgwCommonSdos.subIndex_warning, "warning"));
		}
       
		// J1939 SPECIFIC--------------------------------------------------------------
        if(nodeId==c2cNodeId) {
			// Baud rate is added before period time, the opposite of their subindex order.
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_j1939Baudrate, "subIndex_j1939Baudrate"));
			sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_j1939PGTransmitPeriodTime, "subIndex_j1939PGTransmitPeriodTime"));
        }
        
        // Agw SPECIFIC--------------------------------------------------------------
        if(nodeId==agwNodeId) {
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim1, "dim1"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim2, "dim2"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim3, "dim3"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim4, "dim4"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim5, "dim5"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim6, "dim6"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim7, "dim7"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_tiltrotatorDimensions, C2cAgwCommonSdos.subIndex_dim8, "dim8"));
        	
        	// Node 27 reads its combined sensors-enabled setting and its identity setting whether
        	// or not it is in charge of sensors.
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_sensorsEnabled, "subIndex_sensorsEnabled"));
        	sdoList.add(new SdoData(nodeId, C2cAgwCommonSdos.mainIndex_settings, C2cAgwCommonSdos.subIndex_agwIdentity, "subIndex_agwIdentity"));
        	      	
        }
        // ----------------------------------------------------------------------------
		
		return sdoList;
	}
}
