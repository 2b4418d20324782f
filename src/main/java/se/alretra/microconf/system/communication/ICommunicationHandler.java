package se.alretra.microconf.system.communication;

import java.beans.PropertyChangeListener;

import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Queues messages to the combi and distributes received data through listener groups.
 */
public interface ICommunicationHandler {

	/**
	 * Queue a message to be sent to the combi
	 * 
	 * @param message
	 *            {@link IMessage} to send
	 */
	void sendMessage(IMessage message);

	/**
	 * Adds a raw data event listener to the communication handler
	 * 
	 * @param listener
	 *            event listener to add
	 */
	void addRawDataListener(IListener listener);

	/**
	 * Removes a raw data event listener to the communication handler
	 * 
	 * @param listener
	 *            event listener to remove
	 */
	void removeRawDataListener(IListener listener);

	/**
	 * Adds an update event listener to the communication handler
	 * 
	 * @param listener
	 *            event listener to add
	 */
	void addUpdateEventListener(IListener listener);

	/**
	 * Removes an update event listener to the communication handler
	 * 
	 * @param listener
	 *            event listener to remove
	 */
	void removeUpdateEventListener(IListener listener);

	/**
	 * Adds a message lost event listener to the communication handler
	 * 
	 * @param listener
	 *            event listener to add
	 */
	void addMessageLostEventListener(IListener listener);

	/**
	 * Removes a message lost event listener from the communication handler
	 * 
	 * @param listener
	 *            event listener to remove
	 */
	void removeMessageLostEventListener(IListener listener);

	/**
	 * Adds a connection lost event listener to the communication handler
	 * 
	 * @param listener
	 *            event listener to add
	 */
	void addConnectionLostEventListener(IListener listener);

	/**
	 * Removes a connection lost event listener from the communication handler
	 * 
	 * @param listener
	 *            event listener to remove
	 */
	void removeConnectionLostEventListener(IListener listener);

	/**
	 * Removes all heartbeats in the queue.
	 */
	void resetSendQueue();

	void closeConnection();

	void setSoftwareOfflineMode(boolean offlineChecked);

	void setHeartbeatEnabled(boolean enabled);
	
	/**
	 * Sends a message and blocks (wait) until it has been acknowledged or denied.
	 */
	int sendAndWaitForAck(IMessage message);

	void removeAllListeners();

	ConnectionType getConnectionType();

	/**
	 * Flags whether a bulk parameter transfer is in progress.
	 */
	boolean isBusySendingParams();
	void setBusySendingParams(); 

	void addPropertyChangeListener(PropertyChangeListener propertyListener);

}
