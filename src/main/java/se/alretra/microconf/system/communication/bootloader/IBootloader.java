package se.alretra.microconf.system.communication.bootloader;

/**
 * Entry point that drives a full firmware download to a device.
 */
public interface IBootloader {

	/**
	 * Run the complete sequence of download
	 * @return true if the download sequence completed
	 */
	public abstract boolean runDownloadSequence();	

}
