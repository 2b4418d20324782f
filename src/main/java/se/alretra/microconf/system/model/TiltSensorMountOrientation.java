/*
 * Lists the two tilt sensor mount orientations, each with a display name and the integer value it
 * is stored as.
 */
package se.alretra.microconf.system.model;

public enum TiltSensorMountOrientation {
	
	ORIENTATION_A("A", 0),	
	ORIENTATION_B("B", 1);
	
	private String name;
	private int value;
	
	private TiltSensorMountOrientation(String orientationName, int orientationValue) {
		this.name = orientationName;
		this.value = orientationValue;
	}
	
	/**
	 * Reverses getValue: 0 gives ORIENTATION_A, 1 gives ORIENTATION_B, and any other value gives
	 * null.
	 */
	public static TiltSensorMountOrientation fromValue(int value) {
		TiltSensorMountOrientation orientation = null;
		switch (value) {
		
		case 0:
			orientation = ORIENTATION_A;
			break;
			
		case 1:
			orientation = ORIENTATION_B;
			break;
		}
		return orientation;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getValue() {
		return this.value;
	}
}
