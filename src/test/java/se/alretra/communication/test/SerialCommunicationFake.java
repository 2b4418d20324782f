/*
 * Records each written message in order for getMessage, fails every write with IOException once
 * killed, and broadcasts injected lines to raw-data listeners through eh, so a handler under test
 * reads them as received.
 */
package se.alretra.communication.test;

import java.io.IOException;
import java.util.ArrayList;

import se.alretra.microconf.system.communication.IMessage;
import se.alretra.microconf.system.communication.ISerialCommunication;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class SerialCommunicationFake implements ISerialCommunication
{
	private final ArrayList<IMessage> messageList = new ArrayList<IMessage>();
	private final EventHandler eh = new EventHandler();
	private boolean isAlive = true;
	/**
	 * Set when a write carries exactly C:0002, and never cleared.
	 */
	private boolean hasReceivedHartbeat = false;

	@Override
	public void write(IMessage message) throws IOException
	{
		// Checked first, so a failing write is not recorded.
		if(!isAlive)
			throw new IOException();
		messageList.add(message);
		// heartbeat query
		if(message.getData().equals("C:0002"))
			hasReceivedHartbeat = true;
	}

	public void addRawDataListener(IListener listener)
	{
		eh.addListener(listener);
	}
	public void removeRawDataListener(IListener listener)
	{
		eh.removeListener(listener);
	}

	public void close(){}

	public IMessage getMessage(int index)
	{
		// Throws IndexOutOfBoundsException if fewer than index+1 messages were written.
		return messageList.get(index);
	}

	public void sendEvent(Object o)
	{
		// Delivered to the listeners added through addRawDataListener.
		eh.sendEvent(o);
	}

	public void kill(){isAlive = false;}
	public boolean hasReceivedHartbeat(){return hasReceivedHartbeat;}
	@Override
	public int getSerialNumber() {
		return 0;
	}
	@Override
	public String getPortName() {
		return null;
	}
	@Override
	public boolean isConnected() {
		return false;
	}
	@Override
	public ConnectionType getType() {
		return null;
	}
}
