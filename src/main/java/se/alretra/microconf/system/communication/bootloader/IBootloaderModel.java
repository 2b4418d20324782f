/*
 * Observable state of a bootloader run, exposing progress percent, a done flag and a status code,
 * with listeners registered for update notifications.
 */
package se.alretra.microconf.system.communication.bootloader;

import se.alretra.microconf.system.util.event.IListener;

public interface IBootloaderModel {
	public void setProgress(int percent);
	public void setBootloadingDone(boolean done, BootloaderErrorCodes bootloaderStatus);
	public BootloaderErrorCodes getBootloaderStatus();
	public int getBootloaderProgress();
	public boolean bootloadingIsDone();
	public void addUpdateListener(IListener updateListener);
}
