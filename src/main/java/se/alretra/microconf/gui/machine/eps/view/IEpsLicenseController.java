/*
 * Declares the controller calls for writing license parts, the manufacturer and a verify flag,
 * reading the license status and hardware serial number, and switching the background SDO list.
 */
package se.alretra.microconf.gui.machine.eps.view;

public interface IEpsLicenseController {

	public void setEps2LicensePart(long license, int partIndex);
	public void writeManufacturer(int manufacturer);
	public void setVerifyLicense(int verify);
	public void sendUpdateLicenseStatusSdo();
	public int getEpsLicenseStatus();
	public int getHardwareSerialNumber();
	public void setRunBackgroundSdoList(boolean run);	
}
