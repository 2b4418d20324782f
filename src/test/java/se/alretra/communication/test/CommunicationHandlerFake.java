/*
 * Used where a bootloader needs a handler but nothing must reach a device: sendMessage writes to
 * standard output, and every registration, queue and connection method is empty, so no events ever
 * come back.
 */
package se.alretra.communication.test;

import java.beans.PropertyChangeListener;

import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication.IMessage;
import se.alretra.microconf.system.communication.SdoMessage;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.event.IListener;

/**
 * A handler that prints every message instead of sending it, with the expected ack of SdoMessage instances.
 */
public class CommunicationHandlerFake implements ICommunicationHandler
{
	@Override
	public void sendMessage(IMessage message)
	{
		// Messages that are not SDO messages print only their data.
		if (!(message instanceof SdoMessage)) {
			System.out.println("msg" + message.getData());
			return;
		}
		// The second line is the reply the message expects, not one received; no reply ever
		// arrives here.
		System.out.println("msg" + ((SdoMessage) message).getSdoData());
		System.out.println("ack" + ((SdoMessage) message).getSdoAck());
	}

	/**
	 * The listener is dropped, so no raw data is ever delivered.
	 */
	@Override
	public void addRawDataListener(IListener listener)
	{
	}

	@Override
	public void removeRawDataListener(IListener listener)
	{
	}

	@Override
	public void addUpdateEventListener(IListener listener)
	{
	}

	@Override
	public void removeUpdateEventListener(IListener listener)
	{
	}

	@Override
	public void addMessageLostEventListener(IListener listener)
	{
	}

	@Override
	public void removeMessageLostEventListener(IListener listener)
	{
	}

	@Override
	public void addConnectionLostEventListener(IListener listener)
	{
	}

	@Override
	public void removeConnectionLostEventListener(IListener listener)
	{
	}

	@Override
	public void resetSendQueue()
	{
	}

	@Override
	public void closeConnection()
	{
	}

	@Override
	public void setSoftwareOfflineMode(boolean isActive)
	{
	}

	@Override
	public void setHeartbeatEnabled(boolean state)
	{
	}

	@Override
	public int sendAndWaitForAck(IMessage message)
	{
		// Returns 0 without printing, so messages sent this way leave no trace on the console.
		return 0;
	}

	@Override
	public void removeAllListeners()
	{
	}

	@Override
	public ConnectionType getConnectionType() {
		// No connection type is reported; callers get null.
		return null;
	}

	@Override
	public boolean isBusySendingParams() {
		return false;
	}

	@Override
	public void setBusySendingParams() {
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
	}
}
