/*
 * Gathers the SDO addresses for an EPS2 unit, its sensors and its license objects, and builds the
 * list of reads to issue for it. Its layout follows the EPS1 set, but sensor detection and the
 * model index live in other places. getSdoRequestList combines chosen pairs into SdoData entries
 * of node, main index, subindex and label.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import java.util.ArrayList;
import java.util.stream.IntStream;

import se.alretra.microconf.system.communication2.SdoData;

public class Eps2ODIndexInfo
{
	final static public int tiltSensor_nodeId = 0x20;
	final static public int rotationSensor_nodeId = 0x7e;
	final static public int mainIndex_tiltSensorInfo = 0x3004;
	final static public int mainIndex_rotationSensorInfo = 0x3005;
	final static public int subIndex_sensorVendorID = 1;
	final static public int subIndex_sensorProductCode = 2;
	final static public int subIndex_sensorRevisionNumber = 3;
	final static public int subIndex_sensorSerialNumber = 4;

	final static public int nodeId = 0x0c;
	final static public int mainIndex_legacyRawDataFromSensor = 0x2000;
	/**
	 * Same main index number as EPS1's sensor feedback object. Subindexes 1 to 6 mean different
	 * things here, and 7 to 9 line up.
	 */
	final static public int mainIndex_epsStatus = 0x3003;	
	final static public int subIndex_subIndex_rotationAngle = 1;
	final static public int subIndex_tiltAngle = 2;
	final static public int subIndex_rotationSensorErrorCode = 3;
	final static public int subIndex_tiltSensorErrorCode = 4;	
	final static public int subIndex_rotationSensorConnected = 5;
	final static public int subIndex_tiltSensorConnected = 6;
	final static public int subIndex_errorRegister = 7;
	final static public int subIndex_alarms = 8;
	final static public int subIndex_warning = 9;
	
	final static public int mainIndex_softwareInfo = 0x5ffe;
	final static public int subIndex_majorVersion = 1;
	final static public int subIndex_minorVersion = 2;
	final static public int subIndex_bugFixVersion = 3;
	final static public int subIndex_betaVersion = 4;

	final static public int mainIndex_identityInfo = 0x1018;
	
	final static public int mainIndex_productionData = 0x5ffd;
	final static public int subIndex_serialNumber = 1;
	final static public int subIndex_hardwareRevision = 5;

	final static public int mainIndex_settings = 0x2001;
	final static public int subIndex_j1939Baudrate = 2;
	final static public int subIndex_legacyMode = 3;
	/**
	 * Here the model index is a setting on the EPS node, subindex 8, and not a read from the
	 * rotation sensor node.
	 */
	final static public int subIndex_tiltRotatorModelIndex = 8;
	final static public int subIndex_rotationSensorGearRatio = 9; 

	final static public int mainIndex_ManufacturerId = 0x2003;
	final static public int subindex_ManufacturerId = 0;

	final static public int mainIndex_LicenseStatus = 0x4000;
	final static public int subindex_licenseStatus = 0;

	final static public int mainIndex_LicenseSignature = 0x4001;
	/**
	 * Holds the values 1 to 16, one subindex for each of the sixteen signature parts.
	 */
	public final static int[] subIndex_licenseSignatureParts = IntStream.rangeClosed(1, 16).toArray();

	final static public int mainIndex_VerifyLicense = 0x4002;

	final static public int mainIndex_NetworkParameters = 0x5fff;
	final static public int subIndex_can2TerminationOn = 3;

	/**
	 * Builds a new list on each call, in a fixed order. Ten reads are always added: four version
	 * parts, serial number, hardware revision, two settings, CAN2 termination and license status.
	 * When inChargeOfSensors is true, ten sensor reads follow, for 20 entries.
	 */
	public static ArrayList<SdoData> getSdoRequestList(boolean inChargeOfSensors)
	{
		ArrayList<SdoData> sdoList = new ArrayList<SdoData>();

		// Software information
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_majorVersion, "majorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_minorVersion, "minorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_bugFixVersion, "bugFixVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_betaVersion, "betaVersion"));

		// Hardware information
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, subIndex_serialNumber, "subIndex_SerialNumber"));
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, subIndex_hardwareRevision, "subIndex_hardwareRevision"));

		// Settings
		sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_j1939Baudrate, "subIndex_j1939Baudrate"));
		sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_legacyMode, "subIndex_legacyMode"));

		// Network parameters
		sdoList.add(new SdoData(nodeId, mainIndex_NetworkParameters, subIndex_can2TerminationOn, "subIndex_can2TerminationOn"));

		// License status
		sdoList.add(new SdoData(nodeId, mainIndex_LicenseStatus, subindex_licenseStatus, "subIndex_licenseStatus"));

		// Detection is read from status subindexes 5 and 6 on the EPS node, not from the sensor
		// info objects.
		if (inChargeOfSensors)
		{
			// Sensor Diagnostics
			sdoList.add(new SdoData(nodeId, mainIndex_epsStatus, subIndex_rotationSensorConnected, "subIndex_isDetected"));
			sdoList.add(new SdoData(nodeId, mainIndex_epsStatus, subIndex_tiltSensorConnected, "subIndex_isDetected"));

			// Status
			sdoList.add(new SdoData(nodeId, mainIndex_epsStatus, subIndex_rotationSensorErrorCode, "rotationSensorErrorCode"));
			// Error codes, error register, alarms and warning follow as subindexes 3, 4, 7, 8 and
			// 9 of the same status object.
			sdoList.add(new SdoData(nodeId, mainIndex_epsStatus, subIndex_tiltSensorErrorCode, "tiltSensorErrorCode"));
			sdoList.add(new SdoData(nodeId, mainIndex_epsStatus, subIndex_errorRegister, "errorRegister"));
			sdoList.add(new SdoData(nodeId, mainIndex_epsStatus, subIndex_alarms, "alarms"));
			sdoList.add(new SdoData(nodeId, mainIndex_epsStatus, subIndex_warning, "warning"));
			
			// Read from the settings object on the EPS node.
			sdoList.add(new SdoData(nodeId, mainIndex_settings, subIndex_tiltRotatorModelIndex, "tiltRotatorModelIndex"));
			
			// sensor identity information 
			sdoList.add(new SdoData(rotationSensor_nodeId, mainIndex_identityInfo, subIndex_sensorVendorID, "subIndex_sensorVendorID"));
			// Subindex 1 of main index 0x1018 is read on each sensor's own node, the rotation
			// sensor first.
			sdoList.add(new SdoData(tiltSensor_nodeId, mainIndex_identityInfo, subIndex_sensorVendorID, "subIndex_sensorVendorID"));
		}

		return sdoList;
	}
}
