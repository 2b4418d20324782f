/*
 * Collects the CANopen node ids of bus devices as constants that implementing classes share.
 */
package se.alretra.microconf.system.model;

public interface CanopenNodeIds {
	// Definitions of different nodeIds
	// CAN Devices
	int DC2_CM = 1;
	int DC2_TM = 2;
	int QCM = 5;
	int QLM = 10;
	int QCM2 = 15;
	int QPM = 16;
	int C2C = 12;
	int AGW_NODE_ID = 27;
	int TILT_SENSOR_NODE_ID = 32;
	int ROTATION_SENSOR_NODE_ID = 126;
	int GROUND_CONTACT_SENSOR = 28;

}
