/*
 * Setters for showing EPS node state: strings for version, hardware revision and serial numbers,
 * raw integer codes for modes, baud rate and the error register, booleans for sensor flags, and
 * plain readings for sensor values. Their signatures match the view calls that EpsController
 * makes.
 */
package se.alretra.microconf.gui.machine.eps.controller;

public interface IEpsControllerEventListener {
	
	
	void setSoftwareVersion(String softwareVersion);
	
	void setFeaturesForSoftwareVersionEnabled(String softwareVersion);
	
	void setHwRevision(String hwRevision);
	void setSerialNumber(String serialNumber);
	void setRotationSensorSerialNumber(String serialNumber);
	void setTiltSensorSerialNumber(String serialNumber);
	
	
	/**
	 * Takes the raw integer, not a boolean; the controller passes the SDO value unchanged.
	 */
	void setLegacyMode(int enabled);
	void setCanTermination(int enabled);
	
	void setTiltrotatorModel(int tiltrotatorModel);
	
	void setJ1939Baudrate(int j1939Baudrate);
	void setError(int error);
	
	public void setRotationSensorEnabled(boolean enable);
	public void setTiltSensorEnabled(boolean enable);
	
	public void setRotationSensorIsDetectedByC2C(boolean detected);
	public void setTiltSensorIsDetectedByC2C(boolean detected);
	
	public void setSensorXValueInverted(boolean xValueInverted);
	public void setSensorYValueInverted(boolean yValueInverted);
	
	

	void setSensorDataFixedFrequencyMode(int dataFixedFrequencyModeIndex);
	
	void setSensorTransmitTime(int transmitTime);

	void setSensorMountOrientation(boolean orientationNormal);
	
	void setHasEps2License(boolean hasLicense);
	

	void setRotationSensorValue(int value);
	void setTiltSensorValue(int value);
	
	/**
	 * Separate from setTiltSensorValue; the controller sends PDO 75 to both that method and
	 * setTiltSensorXValue.
	 */
	void setTiltSensorXValue(int value);
	void setTiltSensorYValue(int value);
	
	
}
