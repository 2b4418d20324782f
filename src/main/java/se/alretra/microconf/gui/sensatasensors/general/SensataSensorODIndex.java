/*
 * Holds the node ids of the tilt sensor (32) and the rotation sensor (126) and the three main
 * indices read from each, and builds the read requests for both sensors.
 */
package se.alretra.microconf.gui.sensatasensors.general;

import java.util.ArrayList;

import se.alretra.microconf.system.communication2.SdoData;

public class SensataSensorODIndex {
	
	public static final int tiltSensor_nodeId = 32;
	public static final int rotationSensor_nodeId = 126;
	
	public static final int measuringUnitsPerRevolutionMainIndex = 0x6001;
	public static final int totalMeasuringRangeMainIndex = 0x6002;
	public static final int positionValueMainIndex = 24580;
	
	
	/**
	 * Returns six requests, three per sensor, all with subindex 0. For each sensor the
	 * steps-per-revolution request comes before the total-range request. This matters because the
	 * controller computes the rotation gear ratio when the range reply arrives, using the steps
	 * value it holds at that moment.
	 */
	public static ArrayList<SdoData> getSdoRequestList(){
		
		ArrayList<SdoData> sdoList = new ArrayList<SdoData>();
		
		sdoList.add(new SdoData(tiltSensor_nodeId,measuringUnitsPerRevolutionMainIndex,0,"tiltSensorMeasuringUnits"));
		sdoList.add(new SdoData(tiltSensor_nodeId,totalMeasuringRangeMainIndex,0,"tiltSensorTotalMeasuringRange"));
		sdoList.add(new SdoData(tiltSensor_nodeId,positionValueMainIndex,0,"tiltSensorTotalMeasuringRange"));
		
		sdoList.add(new SdoData(rotationSensor_nodeId,measuringUnitsPerRevolutionMainIndex,0,"rotationSensorMeasuringUnits"));
		sdoList.add(new SdoData(rotationSensor_nodeId,totalMeasuringRangeMainIndex,0,"rotationSensorTotalMeasuringRange"));
		sdoList.add(new SdoData(rotationSensor_nodeId,positionValueMainIndex,0,"rotationSensorTotalMeasuringRange"));
		
		return sdoList;
	}
}
