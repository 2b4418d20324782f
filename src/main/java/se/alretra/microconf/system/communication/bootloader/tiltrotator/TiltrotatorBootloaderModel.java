/*
 * Holds bootloader progress, a completion flag and a status, and sends the model itself as an
 * event to every registered listener after each progress or completion update.
 */
package se.alretra.microconf.system.communication.bootloader.tiltrotator;

import se.alretra.microconf.system.communication.bootloader.BootloaderErrorCodes;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class TiltrotatorBootloaderModel implements IBootloaderModel
{
	private boolean bootloadingDone;
	private BootloaderErrorCodes status;
	private int progress;
	private EventHandler updateEventhandler;

	public TiltrotatorBootloaderModel() 
	{
		updateEventhandler = new EventHandler();
	}

	public void setProgress(int percent)
	{
		progress = percent;
		// Progress is stored before the event fires, so a listener reading getBootloaderProgress
		// sees the new value.
		updateEventhandler.sendEvent(this);
	}

	/**
	 * The done flag and the status change together, so one event reports both.
	 */
	public void setBootloadingDone(boolean done,BootloaderErrorCodes bootloaderStatus) 
	{
		this.bootloadingDone = done;
		this.status = bootloaderStatus;
		updateEventhandler.sendEvent(this);
	}

	public BootloaderErrorCodes getBootloaderStatus() 
	{
		// Null until setBootloadingDone has been called once.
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
