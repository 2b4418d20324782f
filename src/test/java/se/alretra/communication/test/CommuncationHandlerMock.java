/*
 * A handler that does nothing except keep one raw-data listener and let a test feed it a string
 * through sendRawDataEvent; every other method is empty or returns 0, null or false.
 */
package se.alretra.communication.test;

import java.beans.PropertyChangeListener;

import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication.IMessage;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.event.IListener;

public class CommuncationHandlerMock implements ICommunicationHandler
{
	/**
	 * Holds only the last listener added; removeRawDataListener leaves it in place.
	 */
	public IListener rawDataListener;

	public void sendMessage(IMessage message){};

	public void addRawDataListener(IListener listener){rawDataListener = listener;}
	public void removeRawDataListener(IListener listener){}
	
	public void addUpdateEventListener(IListener listener){}
	public void removeUpdateEventListener(IListener listener){}
	
	public void addMessageLostEventListener(IListener listener){}
	public void removeMessageLostEventListener(IListener listener){}
	
	public void addConnectionLostEventListener(IListener listener){}
	public void removeConnectionLostEventListener(IListener listener){}
	
	public void resetSendQueue(){}
	public void closeConnection(){}
	public void setSoftwareOfflineMode(boolean isActive){}
	public void setHeartbeatEnabled(boolean state){}

	/**
	 * Calls the stored listener directly; it is null until addRawDataListener has run, so calling
	 * earlier throws NullPointerException.
	 */
	public void sendRawDataEvent(String data) { rawDataListener.eventOccured(data); }

	@Override
	public int sendAndWaitForAck(IMessage message) {
		// Reports 0 without sending anything.
		return 0;
	}
	@Override
	public void removeAllListeners() {
	}
	@Override
	public ConnectionType getConnectionType() {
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
