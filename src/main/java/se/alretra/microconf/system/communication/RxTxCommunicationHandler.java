/*
 * Queues outgoing messages to a serial port and runs two background threads started by the
 * constructor. A send thread drains the queue, writes each message and retransmits it until it is
 * acknowledged. A heartbeat thread watches for device responses and sends a keep-alive command
 * when the link is idle. Incoming raw lines are parsed and republished as update events. The flags
 * isConnected, offlineMode, dataSent, heartbeatReceived and messageLostFlag are shared between
 * callers, both threads and the port's listener callbacks, and closeConnection ends both loops.
 */
package se.alretra.microconf.system.communication;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.UpdateEvent;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public class RxTxCommunicationHandler implements ICommunicationHandler {
	
	private final EventHandler updateEventHandler = new EventHandler();
	private final EventHandler messageLostEventhandler = new EventHandler();
	private final ISerialCommunication comPort;
	
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	
	private final LinkedBlockingQueue<IMessage> sendQueue = new LinkedBlockingQueue<IMessage>();

	/**
	 * Loop condition for both worker threads; it is cleared by closeConnection or a write failure,
	 * and nothing here sets it back.
	 */
	private boolean isConnected;
	private final EventHandler connectionLostEventHandler = new EventHandler();
	/**
	 * Both flags are cleared at the start of every heartbeat interval and set by the response
	 * listener and the send thread, so after the sleep they show whether anything came in or went
	 * out.
	 */
	private boolean heartbeatReceived = false;
	private boolean dataSent = false;
	private final int heartbeatIntervall = 900;
	private boolean offlineMode = false;
	private boolean heartbeatEnabled;
	private boolean messageLostFlag;
	private boolean busySendingParams = false;
	/**
	 * Starts at zero and gains one permit per enqueued message, so the send thread blocks instead
	 * of spinning while the queue is empty.
	 */
	private final Semaphore sendQueueSemaphore;
	private IMessage offlineModeCommand;
	
	public RxTxCommunicationHandler(ISerialCommunication c){
		comPort = c;
		isConnected = true;
		sendQueueSemaphore = new Semaphore(0, true);
		new Thread(){
			public void run(){
				sendThread(this);
			}
		}.start();

		new Thread(){
			public void run(){
				heartbeatThread();
			}
		}.start();

		comPort.addRawDataListener(new IListener(){
			public void eventOccured(Object event) {
				handleReceivedData((String) event);
			}});
	}

	/**
	 * Fields are set from the port's listener callback on another thread; sendAndWaitForAck polls
	 * isAcked and returns ackValue, which stays 0 if no ack arrives.
	 */
	private class AckListener implements IListener{

		public boolean isAcked = false;
		public int ackValue;
		
		@Override
		public void eventOccured(Object event) {
			ackValue = new DataParser((String) event).getValue();
			isAcked = true;
		}
	}
	
	@Override
	public int sendAndWaitForAck(IMessage message){
	
		messageLostFlag = false;
		AckListener ackListener = new AckListener();

		//Add acknowledge listener call this message with the ack text as argument when the follow-up message is received 
		
		message.addMessageAckedListener(ackListener);
		
		sendMessage(message);
		
		// Busy-waits in 1 ms steps until the ack arrives, the send thread sets messageLostFlag
		// (retries used up or dropped offline), or the link closes; the last two return 0.
		while (!ackListener.isAcked && !messageLostFlag && isConnected) {

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}

		}
		
		return ackListener.ackValue;
	}
	
	@Override
	public void sendMessage(IMessage message) {
		// Parameter messages nobody waits on are merged by index; messages with an ack listener
		// always get their own queue entry.
		if (message instanceof ParameterMessage && !message.hasAckListener()){
			updateOldParameterMessageInSendQueue((ParameterMessage) message);
		}else {
			addMessageToSendQueue(message);
		}
	}
	
	private void addMessageToSendQueue(IMessage m){
		sendQueue.add(m);
		sendQueueSemaphore.release();
	}
	
	private void updateOldParameterMessageInSendQueue(ParameterMessage newMessage){
		boolean messageReplaced = false;
		for (IMessage m : sendQueue){
			if (m instanceof ParameterMessage){
				ParameterMessage oldMessage = (ParameterMessage) m;
				// Every queued entry with this index takes the new value, e.g. queuing index 5 =
				// 10 and then index 5 = 20 before sending yields one message carrying 20.
				if (oldMessage.getIndex() == newMessage.getIndex()){
					oldMessage.setValue(newMessage.getValue());
					messageReplaced = true;
				}
			}
		}
		if (!messageReplaced){
			addMessageToSendQueue(newMessage);
		}
	}
	
	public void resetSendQueue(){
		sendQueue.clear();
	}
	
	private IMessage pollSendQueue(){
		if (!sendQueue.isEmpty()){
			try {
				busySendingParams = true;
				return sendQueue.poll(Integer.MAX_VALUE, TimeUnit.HOURS);
			} catch (InterruptedException e) {
				return null;
			}
		}
		// Queue empty: report idle, then block until an add or closeConnection releases a permit;
		// null makes sendThread loop and poll again.
		busySendingParams = false;
		pcs.firePropertyChange("busy", true, false);
		try {
			sendQueueSemaphore.acquire();
		} catch (InterruptedException e) {
		}
		return null;
	}

	//Handles re-transmissions. Re-transmits the message until success or Time to live hits zero. Returns true if success.
	private boolean handleRetransmission(IMessage message, Thread thread) throws IOException{
		    

		IMessage.MessageState state = IMessage.MessageState.TIMEOUT;
		
		// Each TIMEOUT while time to live remains rewrites the same message and waits again; only
		// ACKED counts as success.
		state = message.waitForResponce(thread);

		//Message response timed out
		while((state == IMessage.MessageState.TIMEOUT) && (message.getTimeToLive() > 0) && isConnected){
			System.err.println("Re-sending: " + message.getData() + " (timeout: " + message.getTimeout() + ")");
			comPort.write(message);
	
			//Wait again
			state = message.waitForResponce(thread);

		} 

		if (state == IMessage.MessageState.ACKED){
			return true;
		}else{
			return false;
		}
		

	}
	
	private void sendThread(Thread thread){
		while (isConnected){
			IMessage message;
			
			if ((message = pollSendQueue()) != null){
				
				try {
					// In offline mode only the command created by setSoftwareOfflineMode, matched
					// by identity, is written; all others are discarded.
					if (!offlineMode || message == offlineModeCommand){
						// The message listens to raw input while in flight so it can spot its own
						// ack, and is detached after the exchange.
						comPort.addRawDataListener(message);
						comPort.write(message);
						dataSent = true;
						if (message.needsAck() && !handleRetransmission(message, thread) && isConnected){
							messageLostFlag = true;
							System.out.println("messageLostEventhandler " + message.getData() + " " + isConnected);
							messageLostEventhandler.sendEvent(message);
						}
						comPort.removeRawDataListener(message);
					} else if (message.hasAckListener()){
						// Lets a caller blocked in sendAndWaitForAck return instead of waiting for
						// an ack that will never come.
						messageLostFlag = true;
					}
				} catch (IOException e) {
					isConnected = false;
					comPort.removeRawDataListener(message);
					
					connectionLostEventHandler.sendEvent("Connection error");
				}
			}
		}
	}
	
	private void handleReceivedData(String data){
		
		UpdateEvent.Type type = null;
		
		DataParser parser = new DataParser(data);
		
		// First match wins; responses of other kinds produce no update event.
		if(parser.isSetParameterResponse()){
			type = UpdateEvent.Type.PARAMETER;
		}
		else if(parser.isCommandResponse()){
			type = UpdateEvent.Type.COMMAND;
		}
		else if(parser.isValueResponse()){
			type = UpdateEvent.Type.VALUE;
		}
		if(type != null){
			updateEventHandler.sendEvent(new UpdateEvent(parser.getIndex(), parser.getValue(), type));
		}
	}
	
	private void heartbeatThread(){
		
		// The post-decrement test fires only once the pre-decrement value is 0, so misses one to
		// three pass and the fourth consecutive miss (about 3.6 s) raises No heartbeat, repeating
		// each missed interval until a response resets it to 3.
		int heartBeatTimeoutCounter = 3;
		
		comPort.addRawDataListener(new IListener(){

			@Override
			public void eventOccured(Object event) {
				
				DataParser parser = new DataParser((String)event);

				//Reset wait for heartbeat since we haves received the heartbeat response
				if (parser.isCommandResponse() ||
					parser.isSetParameterResponse() || 
					parser.isValueResponse() ||
					parser.isAskToolParameterResponse() ||
					parser.isSetParameterWriteResponse() ||
					parser.isSdoMessage()) {
				
					heartbeatReceived = true;
				}
				
			}});
		
		while (isConnected){
			
			heartbeatReceived = false;
			dataSent = false;
			
			
			try {
				Thread.sleep(heartbeatIntervall);
			} catch (InterruptedException e) {}
			
			
			if (!offlineMode){
				
				if (!heartbeatReceived && heartbeatEnabled && isConnected){
					
					//Used to allow some heartbeat timeout before raising connection error
					if (heartBeatTimeoutCounter-- <= 0){
						connectionLostEventHandler.sendEvent("No heartbeat");
					}
					
				}else {
					heartBeatTimeoutCounter = 3;
				}
				
				// The keep-alive goes through the normal queue and is only needed when nothing was
				// written during the interval.
				if (!dataSent && heartbeatEnabled){
					//No data sent, send heartbeat
					sendMessage(new CommandMessage(true, 1, 1000, 0, 1, true));
				}
			}
		}
	}
	
	
	public int getSendQueueSize() {
		return sendQueue.size();
	}
	
	
	public void addConnectionLostEventListener(IListener listener){
		connectionLostEventHandler.addListener(listener);
	}
	
	public void removeConnectionLostEventListener(IListener listener){
		connectionLostEventHandler.removeListener(listener);
	}
	
	public void addRawDataListener(IListener listener){
		comPort.addRawDataListener(listener);
	}
	
	public void removeRawDataListener(IListener listener){
		comPort.removeRawDataListener(listener);
	}
	
	public void addUpdateEventListener(IListener listener){
		updateEventHandler.addListener(listener);
	}
	
	public void removeUpdateEventListener(IListener listener){
		updateEventHandler.removeListener(listener);
	}
	
	public void addMessageLostEventListener(IListener listener){
		messageLostEventhandler.addListener(listener);
	}
	
	public void removeMessageLostEventListener(IListener listener){
		messageLostEventhandler.removeListener(listener);
	}
	
	public void closeConnection(){
		isConnected = false;
		// Wakes a send thread blocked on the semaphore so it sees isConnected false and exits.
		sendQueueSemaphore.release();
		comPort.close();
	}
	
	public void setSoftwareOfflineMode(boolean isActive){
		offlineMode = isActive;
		if (offlineMode){
			offlineModeCommand = new CommandMessage(true, 10, 1000, 0, 10, true);
			sendMessage(offlineModeCommand);
		}else {
			resetSendQueue();
		}
	}
	
	public void setHeartbeatEnabled(boolean state){
		heartbeatEnabled = state;
	}

	@Override
	public void removeAllListeners() {
		// Connection-lost listeners are left registered.
		messageLostEventhandler.removeAllListeners();
		updateEventHandler.removeAllListeners();
	}

	@Override
	public ConnectionType getConnectionType() {
		return comPort.getType();
	}

	@Override
	public boolean isBusySendingParams() {
		return busySendingParams;
	}

	@Override
	public void setBusySendingParams() {
		busySendingParams = true;
		
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
		
	}
}
