/*
 * Names the object-dictionary addresses of node 15 as pairs of a main index and a subindex, and
 * turns them into one batch of SDO read requests. getSdoRequestList holds all of the logic. It
 * compares the node id with nodeIdQcm. On a match it builds a new list with one SdoData for each
 * declared subindex, paired with the main index of its group and a text label. Any other node id
 * gets null rather than an empty list, so callers must check for null.
 */
package se.alretra.microconf.gui.qsafe.viewandcontroller;

import java.util.ArrayList;

import se.alretra.microconf.system.communication2.SdoData;

public class QcmSdos {
	
	/**
	 * getSdoRequestList builds a list only when its argument equals this value.
	 */
	public static final int nodeIdQcm = 15;
	
	// Info
	public static final int mainIndex_softwareInfo = 0x5FFE;
	/**
	 * Subindex numbers repeat across groups, for example 1 here and 1 for the serial number, so a
	 * subindex only has meaning together with its main index.
	 */
	public static final int subIndex_majorVersion = 1;
	public static final int subIndex_minorVersion = 2;
	public static final int subIndex_bugFixVersion = 3;
	public static final int subIndex_betaVersion = 4;
	
	public static final int mainIndex_productionData = 0x5FFD;
	public static final int subIndex_serialNumber = 1;
	public static final int subIndex_hardwareRevision = 5;
	
	public static final int mainIndex_groundContactInputs = 0x2004;
	public static final int subIndex_groundContactPressure = 0x4;
	
	// PARAMETERS
	public static final int mainIndex_parameters = 0x3000;
	/**
	 * The parameter subindices are declared in neither numeric order nor the order of the request
	 * list. Adding a parameter means adding a constant here and a matching line in
	 * getSdoRequestList.
	 */
	public static final int subIndex_ParametersMachineLockEnabled = 0x2;
	public static final int subIndex_ParametersMachineSensorsEnabled = 0xE;
	public static final int subIndex_ParametersMovementInhibit1Enabled  = 0x5;
	public static final int subIndex_ParametersMovementInhibit1ValveIsNO = 0x7;
	public static final int subIndex_ParametersTiltrotatorLockEnabled = 0x1;
	public static final int subIndex_ParametersTiltrotatorSensorsEnabled = 0xF;
	public static final int subIndex_ParametersMovementInhibit2Enabled = 0x6;
	public static final int subIndex_ParametersMovementInhibit2ValveIsNO = 0x8;
	public static final int subIndex_ParametersQlmEnabled = 0xB;
	public static final int subIndex_ParametersSyncWithSS9Enabled = 0x4; 
	public static final int subIndex_ParametersMutePressureActivationOpenLoad = 0x10;
	public static final int subIndex_ParametersGroundSensorEnabled = 0x3;
	public static final int subIndex_ParametersGroundSensorType = 0x11; 
	public static final int subIndex_ParametersGroundContactPressure = 0x12;
	public static final int subIndex_ParametersGroundContactPressureSet = 0x1A;
	public static final int subIndex_ParametersGroundContactMaxPressureAllowed = 0x1B;
		
	
	
	
	// FAULTS
	public static final int mainIndex_globalFaults = 0x3001;
	public static final int subIndex_activeFault = 0x1;
	public static final int subIndex_qlmCanTimeout = 0x6;
	public static final int subIndex_qpmCanTimeout = 0x8;
	   
	public static final int mainIndex_specificFaults = 0x3002;
	public static final int subIndex_groundContactFault  = 0xA;
	
	
	
	
	
	/**
	 * For node 15 this returns a list of 27 requests: four software-info, two production-data, one
	 * ground-contact input, sixteen parameters, one specific fault and three global faults, in
	 * that order. Each call allocates its own list, so a caller can reorder or extend it without
	 * affecting other callers.
	 */
	public static ArrayList<SdoData> getSdoRequestList(int nodeId) {
		if (nodeId != nodeIdQcm){
			return null;
		}
		
		ArrayList<SdoData> sdoList = new ArrayList<SdoData>();

		// The returned list keeps the order of these add calls. Among the parameters,
		// GroundSensorType (0x11) comes first, ahead of subindices with lower numbers.
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_majorVersion, "majorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_minorVersion, "minorVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_bugFixVersion, "bugFixVersion"));
		sdoList.add(new SdoData(nodeId, mainIndex_softwareInfo, subIndex_betaVersion, "betaVersion"));
		
		// The last argument is only a label. From here on it mirrors the constant name, while the
		// four software-info labels above drop the prefix.
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, subIndex_serialNumber, "subIndex_SerialNumber"));
		sdoList.add(new SdoData(nodeId, mainIndex_productionData, subIndex_hardwareRevision, "subIndex_hardwareRevision"));
		
		sdoList.add(new SdoData(nodeId, mainIndex_groundContactInputs, subIndex_groundContactPressure, "subIndex_groundContactPressure"));
		
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundSensorType, "subIndex_ParametersGroundSensorType"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMachineLockEnabled, "subIndex_ParametersMachineLockEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMachineSensorsEnabled,"subIndex_ParametersMachineSensorsEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit1Enabled ,"subIndex_ParametersMovementInhibit1Enabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit1ValveIsNO,"subIndex_ParametersMovementInhibit1ValveIsNO"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersTiltrotatorLockEnabled ,"subIndex_ParametersTiltrotatorLockEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersTiltrotatorSensorsEnabled ,"subIndex_ParametersTiltrotatorSensorsEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit2Enabled ,"subIndex_ParametersMovementInhibit2Enabled"));		
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMovementInhibit2ValveIsNO ,"subIndex_ParametersMovementInhibit2ValveIsNO"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersQlmEnabled ,"subIndex_ParametersQlmEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersSyncWithSS9Enabled,"subIndex_ParametersSyncWithSS9Enabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundSensorEnabled ,"subIndex_ParametersGroundSensorEnabled"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundContactPressure ,"subIndex_ParametersGroundContactPressure"));	
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundContactMaxPressureAllowed ,"subIndex_ParametersGroundContactMaxPressureAllowed"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersGroundContactPressureSet ,"subIndex_ParametersGroundContactPressureSet"));
		sdoList.add(new SdoData(nodeId, mainIndex_parameters, subIndex_ParametersMutePressureActivationOpenLoad,"subIndex_ParametersmutePressureActivationOpenLoad"));
		
		// The specific fault is added before the global faults. Within the global faults,
		// qpmCanTimeout (0x8) is added before qlmCanTimeout (0x6).
		sdoList.add(new SdoData(nodeId, mainIndex_specificFaults, subIndex_groundContactFault, "subIndex_groundContactFault"));
		
		sdoList.add(new SdoData(nodeId, mainIndex_globalFaults, subIndex_activeFault, "subIndex_activeFault"));
		sdoList.add(new SdoData(nodeId, mainIndex_globalFaults, subIndex_qpmCanTimeout, "subIndex_qpmCanTimeout"));
		sdoList.add(new SdoData(nodeId, mainIndex_globalFaults, subIndex_qlmCanTimeout, "subIndex_qlmCanTimeout"));

		
		return sdoList;
	}
}
