/*
 * Builds SDO read and write requests, sends them through a registered communication object, and
 * turns matching responses from the model into calls to the abstract onSdoResponse. Each request
 * is paired with its expected acknowledgement and kept in sdoMessages under its combined main and
 * sub index. When the model reports a changed Sdo, sdoChanged looks up that entry, checks the ack
 * and dispatches on the command specifier. registerModel must run before any send because it
 * installs the logger and subscribes to the model, and registerCommunication must run first too
 * because every send checks communication before doing anything else.
 */
package se.alretra.microconf.system.communication2;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import se.alretra.microconf.system.communication.SdoMessage;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelHolder;
import se.alretra.microconf.system.model.ISdoChangedListener;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.util.SdoUtils;
import se.alretra.microconf.system.util.log.MicroLogger;

public abstract class SdoHandler implements IModelHolder, ISdoChangedListener {
	
	protected IModel model;
	
	protected ICommunication communication;

	/**
	 * Pending requests keyed by combined main/sub index; a later request to the same index
	 * replaces the earlier entry, whatever node it went to.
	 */
	protected Map<Integer, SdoMessage> sdoMessages = new HashMap<Integer, SdoMessage>();

	private ILoggable customLogger;

	@Override
	public void registerModel(IModel model) {
		// Replaces any logger given earlier through setLogger, so setLogger only takes effect when
		// it is called after this.
		customLogger = new ConsoleLog();
		this.model = model;
		this.model.addSdoListener(this);
	}
	
	public void registerCommunication(ICommunication communication) {		
		this.communication = communication;		
	}
	
	/**
	 * Sends nothing unless a local or remote connection is up. Unlike the SdoData overload, an
	 * IllegalArgumentException from building the message is not caught here and reaches the
	 * caller.
	 */
	public void sendSdoReadRequest(int nodeId, int mainIndex, int subIndex) {
		
		if(communication.isConnected() || communication.isRemoteConnected()) {
			SdoMessage sdoMessage = SdoUtils.CreateSdoMessage(
					SdoUtils.CreateSdoReadQuery(nodeId, mainIndex, subIndex),
					SdoUtils.CreateSdoReadAckSpecial(nodeId, mainIndex, subIndex)
			);
			
			Sdo sdo = new Sdo(sdoMessage.getSdoData());
			customLogger.log(formatSdoRead(sdo.getMainIndex(), sdo.getSubIndex()));
			// Stored before sending so that a response that arrives during or right after sendSdo
			// already finds its pending entry; sdoChanged ignores indexes with no entry.
			sdoMessages.put(sdo.getMainAndSubIndex(), sdoMessage);
			communication.sendSdo(sdo);
		}
	}
	
	public void sendSdoReadRequest(SdoData sData) {

		if(communication.isConnected() || communication.isRemoteConnected()) {
			int nodeId = sData.getNodeId();
			int mainIndex = sData.getMainIndex(); 
			int subIndex =sData.getSubIndex();
			SdoMessage sdoMessage;
			try {
				sdoMessage = SdoUtils.CreateSdoMessage(
						SdoUtils.CreateSdoReadQuery(nodeId, mainIndex, subIndex),
						SdoUtils.CreateSdoReadAckSpecial(nodeId, mainIndex, subIndex)
						);
				Sdo sdo = new Sdo(sdoMessage.getSdoData());
				customLogger.log(formatSdoRead(sdo.getMainIndex(), sdo.getSubIndex()));
				sdoMessages.put(sdo.getMainAndSubIndex(), sdoMessage);
				communication.sendSdo(sdo);
			} catch (IllegalArgumentException e) {
				// Logger.throwing records at FINER level, so with default logging settings a
				// rejected request leaves no visible trace.
				Logger log = MicroLogger.getLogger();
				log.throwing("SdoHandler", "sendSdoReadRequest",e);			
			}
		}
	}
	
	/**
	 * Main index is printed as four hex digits and sub index as two; for example, 0x1010 and 1
	 * give "SDO read  main: 0x1010 sub: 0x01".
	 */
	private String formatSdoRead(int mainIndex, int subIndex) {
		return String.format("SDO read  main: 0x%04X sub: 0x%02X",
				mainIndex,
				subIndex);
	}	
	
	private String formatSdoWrite(int mainIndex, int subIndex, int data, int length) {
		return String.format("SDO write main: 0x%04X sub: 0x%02X value: 0x%04X length: %d",
				mainIndex,
				subIndex,
				data,
				length);
	}
	
	public void sendSdoWriteRequest(int nodeId, int mainIndex, int subIndex, int length, int data) {
		
		if(!communication.isConnected() && !communication.isRemoteConnected()) {
			return;
		}		
		// Logged before the message is built, so the line appears even when building throws and
		// nothing is sent.
		customLogger.log(formatSdoWrite(mainIndex, subIndex, data, length));			
		SdoMessage sdoMessage;
		try {
			sdoMessage = SdoUtils.CreateSdoMessage(
					SdoUtils.CreateSdoWriteQuery(nodeId, mainIndex, subIndex, length, data),
					SdoUtils.CreateSdoWriteAck(nodeId, mainIndex, subIndex)
					);

			Sdo sdo = new Sdo(sdoMessage.getSdoData());
			sdoMessages.put(sdo.getMainAndSubIndex(), sdoMessage);
			communication.sendSdo(sdo);			
		} catch (IllegalArgumentException e) {
			Logger log = MicroLogger.getLogger();
			log.throwing("SdoHandler", "sendSdoWriteRequest",e);			
		}
	}
	
	public void sendSdoWriteRequest(SdoData sData) {
				
		if(!communication.isConnected() && !communication.isRemoteConnected()) {
			return;
		}
		
		int nodeId = sData.getNodeId();
		int mainIndex = sData.getMainIndex();
		int subIndex = sData.getSubIndex();
		int length = sData.getLength();
		// The stored value is narrowed to int for the write query.
		int data =(int) sData.getValue();
		
		customLogger.log(formatSdoWrite(mainIndex, subIndex, data, length));			
		SdoMessage sdoMessage;
		try {
			sdoMessage = SdoUtils.CreateSdoMessage(
					SdoUtils.CreateSdoWriteQuery(nodeId, mainIndex, subIndex, length, data),
					SdoUtils.CreateSdoWriteAck(nodeId, mainIndex, subIndex)
					);
			Sdo sdo = new Sdo(sdoMessage.getSdoData());
			sdoMessages.put(sdo.getMainAndSubIndex(), sdoMessage);
			communication.sendSdo(sdo);			
		} catch (IllegalArgumentException e) {
			Logger log = MicroLogger.getLogger();
			log.throwing("SdoHandler", "sendSdoWriteRequest",e);			
		}	
	}
	
	public void setLogger(ILoggable customLogger) {
	    this.customLogger = customLogger;
	}
	
	/**
	 * Always issues a read for the node and indexes in sdo, whatever else sdo carries; writes have
	 * to go through sendSdoWriteRequest.
	 */
	public void sendSdo(SdoData sdo) {
		sendSdoReadRequest(sdo.getNodeId(), sdo.getMainIndex(), sdo.getSubIndex());
	}
	
	/**
	 * Called from sdoChanged once a matching ack has arrived: for read responses with the response
	 * value and isWrite false, and for write confirmations with -1 and true.
	 */
	protected abstract void onSdoResponse(int cobId, int mainIndex, int subIndex, long value, boolean isWrite);
	
	@Override
	public void sdoChanged(Sdo sdo) {
		// The lookup uses only the main and sub index of the incoming Sdo.
		SdoMessage sdoMessage = sdoMessages.get(sdo.getMainAndSubIndex());		
		
		if(sdoMessage == null) 
			return;
				
		if(isAck(sdo.toString(), sdoMessage.getSdoAck())) {
			int cs = sdo.getCs();
	
			// These four specifiers are handled as read responses carrying a value and 0x60 as a
			// write confirmation. 0x80 and any other specifier are only logged, so subclasses
			// never hear of them.
			if(cs == 0x43 ||
					cs == 0x47 ||
					cs == 0x4B || 
					cs == 0x4F) {
				onSdoResponse(sdo.getCobId(), sdo.getMainIndex(), sdo.getSubIndex(), sdo.getResponseValue(), false);
				customLogger.log(String.format("SDO response value: 0x%04X", sdo.getResponseValue()));
			} else if(cs == 0x60){
				customLogger.log(String.format("SDO response OK: %s", sdo));
				onSdoResponse(sdo.getCobId(), sdo.getMainIndex(), sdo.getSubIndex(), -1, true);
			} else if(cs == 0x80) {
				customLogger.log(String.format("SDO response ERROR: %s", sdo));
			} else {
				customLogger.log(String.format("Unknown Command Specifier return value: 0x%02X", cs));
			}
		}
	}
	
	/**
	 * Both strings are parsed by Sdo's static helpers. The ack matches when the COB id and the
	 * combined main/sub index agree; the command specifier is not compared.
	 */
	private boolean isAck(String sdoString, String sdoAckString) {		

		if(Sdo.getCobId(sdoString) == Sdo.getCobId(sdoAckString) && Sdo.getMainAndSubIndex(sdoString) == Sdo.getMainAndSubIndex(sdoAckString))
			return true;		

		return false;
	}
		
}
