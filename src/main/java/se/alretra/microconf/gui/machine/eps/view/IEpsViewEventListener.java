/*
 * Extends the license operations with the settings the EPS view sends to its controller, such as
 * legacy mode, CAN termination, baud rate, transmission frequency and sensor inversion, plus
 * queries for legacy mode and the four EPS version parts. EpsView reads the major version and
 * legacy mode to choose which model list names a tiltrotator index. NodeInfoEpsPanel2 reads the
 * major version and the license status.
 */
package se.alretra.microconf.gui.machine.eps.view;

import se.alretra.microconf.system.communication2.SpecificSdoHandler;

public interface IEpsViewEventListener extends IEpsLicenseController {

	public void setLegacyMode(boolean legacyMode);
	public void setCanTermination(boolean canTermination);
	public void setJ1939Baudrate(int baudRate);
	public void setTranmissionFrequency(int frequency);
	public void setSynchronousSensorMode(boolean synchronousSensorMode);
	public void setRotationSensorEnabled(boolean enabled);
	public void setTiltSensorEnabled(boolean enabled);
	public void setXInverted(boolean inverted);
	public void setYInverted(boolean inverted);
	public void setInvertTiltSensorOrientation(boolean invertOrientation);
	public boolean getLegacyMode();
	/**
	 * Callers compare this with 2 to tell EPS version 2 from earlier versions.
	 */
	public int getEpsVersionMajor();
	public int getEpsVersionMinor();
	public int getEpsVersionBugfix();
	public int getEpsVersionBeta();
	public void setAutoControlTiltrotator(boolean autoControl);
	public SpecificSdoHandler getSpecificSdoHandler();
	
	
}
