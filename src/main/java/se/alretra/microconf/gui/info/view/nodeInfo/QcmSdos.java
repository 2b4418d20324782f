/*
 * Holds one node id and the object indexes and sub-indexes read from that node, and builds from
 * them the list of SdoData requests for it. Each sub-index constant only has meaning together with
 * the main index declared at the top of its group. getSdoRequestList accepts only the id in
 * nodeIdQcm. It returns a new list in which each entry carries the node id, a main index, a
 * sub-index and a text name.
 */
package se.alretra.microconf.gui.info.view.nodeInfo;

import java.util.ArrayList;

import se.alretra.microconf.system.communication2.SdoData;

public class QcmSdos {

	/**
	 * The only node id getSdoRequestList answers; for any other id it returns null.
	 */
	public static final int nodeIdQcm = 15;

	// Software Info, sub indexes
	public static final int mainIndex_softwareInfo = 0x5FFE;
	/**
	 * The four version parts share mainIndex_softwareInfo and use consecutive sub-indexes 1 to 4.
	 */
	public static final int subIndex_majorVersion = 1;
	public static final int subIndex_minorVersion = 2;
	public static final int subIndex_bugFixVersion = 3;
	public static final int subIndex_betaVersion = 4;

	// Production data, sub indexes
	public static final int mainIndex_productionData = 0x5FFD;
	public static final int subIndex_serialNumber = 1;
	/**
	 * Together with subIndex_serialNumber, this is one of the two production-data sub-indexes that
	 * get requested.
	 */
	public static final int subIndex_hardwareRevision = 5;

	// Ground Contact inputs
	public static final int mainIndex_groundContactInputs = 0x2004;
	public static final int subIndex_groundContactPressure = 4;

	// Parameters, sub indexes
	public static final int mainIndex_parameters = 0x3000;
	/**
	 * Parameter sub-indexes are grouped by feature rather than sorted by number. Their values run
	 * from 1 to 27 with gaps, so find a number by its constant and not by its position.
	 */
	public static final int subIndex_ParametersMachineLockEnabled = 2;
	public static final int subIndex_ParametersMachineSensorsEnabled = 14;
	public static final int subIndex_ParametersMovementInhibit1Enabled = 5;
	public static final int subIndex_ParametersMovementInhibit1ValveIsNO = 7;

	public static final int subIndex_ParametersTiltrotatorLockEnabled = 1;
	public static final int subIndex_ParametersTiltrotatorSensorsEnabled = 15;
	public static final int subIndex_ParametersMovementInhibit2Enabled = 6;
	public static final int subIndex_ParametersMovementInhibit2ValveIsNO = 8;
	public static final int subIndex_ParametersQlmEnabled = 11;
	public static final int subIndex_ParametersSyncWithSS9Enabled = 4;
	public static final int subIndex_ParametersMutePressureActivationOpenLoad = 16;
	public static final int subIndex_ParametersGroundSensorEnabled = 3;
	public static final int subIndex_ParametersGroundSensorType = 17;
	public static final int subIndex_ParametersGroundContactPressure = 18;
	public static final int subIndex_ParametersGroundContactPressureSet = 26;
	public static final int subIndex_ParametersGroundContactMaxPressureAllowed = 27;


	// Global faults
	public static final int mainIndex_globalFaults = 0x3001;
	/**
	 * Global and specific faults sit under separate main indexes, and each request pairs one of
	 * them with its own sub-index.
	 */
	public static final int subIndex_activeFault = 1;

	// Specific faults
	public static final int mainIndex_specificFaults = 0x3002;
	public static final int subIndex_groundContactFault = 10;


	/**
	 * Builds a new list on each call, so the caller owns it. Entries keep their add order: 4
	 * version parts, 2 production-data items, 1 input, 16 parameters and 2 faults, for 25 in all.
	 */
	public static ArrayList<SdoData> getSdoRequestList(int nodeId) {
		ArrayList<SdoData> sdoList;

		// Null, not an empty list, marks a node this class does not describe, so callers must
		// check for null before iterating.
		if (nodeId != nodeIdQcm) {
			return null;
		}

		sdoList = new ArrayList<SdoData>();

		// Software version
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_majorVersion, "majorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_minorVersion, "minorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_bugFixVersion, "bugFixVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_betaVersion, "betaVersion"));

		// Production data
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, 1, "subIndex_SerialNumber"));
		// The last argument is a plain text name for each request. It mirrors the constant name
		// but is a literal, so renaming a constant leaves it unchanged.
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, subIndex_hardwareRevision, "subIndex_hardwareRevision"));

		// Inputs
		sdoList.add(new SdoData(nodeId, mainIndex_groundContactInputs, subIndex_groundContactPressure, "subIndex_groundContactPressure"));

		// Parameters etc.
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundSensorType, "subIndex_ParametersGroundSensorType"));
		// Parameter requests follow neither the declaration order nor the sub-index order; the
		// ground sensor type is added first.
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMachineLockEnabled, "subIndex_ParametersMachineLockEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMachineSensorsEnabled, "subIndex_ParametersMachineSensorsEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit1Enabled, "subIndex_ParametersMovementInhibit1Enabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit1ValveIsNO, "subIndex_ParametersMovementInhibit1ValveIsNO"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersTiltrotatorLockEnabled, "subIndex_ParametersTiltrotatorLockEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersTiltrotatorSensorsEnabled, "subIndex_ParametersTiltrotatorSensorsEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit2Enabled, "subIndex_ParametersMovementInhibit2Enabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit2ValveIsNO, "subIndex_ParametersMovementInhibit2ValveIsNO"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersQlmEnabled, "subIndex_ParametersQlmEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersSyncWithSS9Enabled, "subIndex_ParametersSyncWithSS9Enabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundSensorEnabled, "subIndex_ParametersGroundSensorEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundContactPressure, "subIndex_ParametersGroundContactPressure"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundContactMaxPressureAllowed, "subIndex_ParametersGroundContactMaxPressureAllowed"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundContactPressureSet, "subIndex_ParametersGroundContactPressureSet"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMutePressureActivationOpenLoad, "subIndex_ParametersmutePressureActivationOpenLoad"));

		// Faults
		sdoList.add(new SdoData(nodeId, mainIndex_specificFaults, subIndex_groundContactFault, "subIndex_groundContactFault"));
		// The specific ground-contact fault is added before the global active fault, the reverse
		// of their declaration order.
		sdoList.add(new SdoData(nodeId, mainIndex_globalFaults, subIndex_activeFault, "subIndex_activeFault"));

		return sdoList;
	}


}
