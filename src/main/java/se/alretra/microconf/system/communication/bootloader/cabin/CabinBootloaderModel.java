/*
 * Holds the progress, done flag and status of a cabin bootloader run. Each setter stores its
 * values and then fires one update event that carries this model, so listeners read the new state
 * back through the getters.
 */
package se.alretra.microconf.system.communication.bootloader.cabin;

import se.alretra.microconf.system.communication.bootloader.BootloaderErrorCodes;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class CabinBootloaderModel implements IBootloaderModel {

	private boolean bootloadingDone;
	private BootloaderErrorCodes status;
	private int progress;
	private EventHandler updateEventhandler = new EventHandler();
	
	public void setProgress(int percent) 
	{
		progress = percent;
		// The event is sent after the field is written, so a listener calling
		// getBootloaderProgress sees the new percent.
		updateEventhandler.sendEvent(this);
	}

	public void setBootloadingDone(boolean done, BootloaderErrorCodes bootloaderStatus) 
	{
		bootloadingDone = done;		
		status = bootloaderStatus;		
		updateEventhandler.sendEvent(this);
	}

	public BootloaderErrorCodes getBootloaderStatus() 
	{
		// Null until setBootloadingDone is first called.
		return status;
	}

	public int getBootloaderProgress() 
	{
		return progress;
	}

	public boolean bootloadingIsDone() 
	{
		return bootloadingDone;
	}
	
	public void addUpdateListener(IListener listener)
	{
		updateEventhandler.addListener(listener);
	}
	

}
