/*
 * Downloads firmware to one node over SDO messages. runDownloadSequence starts the bootloader,
 * logs in, streams the converted hex data in 7-byte segmented writes, reads back the node's CRC,
 * saves and logs out. Each data segment and the CRC read registers this object as its ack listener
 * and raises messagesToWaitFor. eventOccured reports success when ackCnt reaches that count. A
 * message-lost listener instead ends the run with a CRC or a communication error. Hex data is
 * loaded once and cached in hexData and length.
 */
package se.alretra.microconf.system.communication.bootloader.tiltrotator;

import java.io.InputStream;

import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication.SdoMessage;
import se.alretra.microconf.system.communication.bootloader.BootloaderErrorCodes;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.util.SdoUtils;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class TiltrotatorBootloader implements IListener {

	ICommunicationHandler communicationHandler;
	IHexDataReader hexReader;
	InputStream hexFile;
	/**
	 * Number of data bytes to send; zero means nothing has been loaded yet, which readHexData uses
	 * as its guard.
	 */
	int length;
	private byte[] hexData;
	protected boolean bootloadingDone;

	/**
	 * Raised once per data segment and once for the CRC read; the terminating empty frame is not
	 * counted.
	 */
	protected int messagesToWaitFor;
	private int ackCnt = 0;
	private final IBootloaderModel dataModel;
	IListener timeoutListener;
	boolean bootloadOk;

	public TiltrotatorBootloader(ICommunicationHandler commHandler, IHexDataReader hexReader, InputStream tiltrotorHex, IBootloaderModel model) {
		communicationHandler = commHandler;
		this.hexReader = hexReader;
		hexFile = tiltrotorHex;
		dataModel = model;
		
		// need to add listener here, no more than once.
		timeoutListener =  new IListener() {

			@Override
			public void eventOccured(Object event) {
				bootloadingDone = true;
				communicationHandler.resetSendQueue();
				System.out.println("tilt error");
				// If every ack but one has arrived, the loss is reported as a CRC error, because
				// the CRC read is counted after all segments and its expected reply contains the
				// locally computed CRC; any other shortfall is a communication error.
				if(ackCnt == messagesToWaitFor - 1){
					dataModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_CRC_ERROR);
				}else{
					dataModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_COMMUNICATION_ERROR);
				}
			}
		};
		// Registered once per instance. runDownloadSequence removes it at the end and registers it
		// again at the start of the next run.
		communicationHandler.addMessageLostEventListener(timeoutListener);
	}
	
	
	/**
	 * Sends a 0x0d command first and returns a 0x03 command for the caller to send after it.
	 */
	public CommandMessage startBootloader(){
		communicationHandler.sendMessage(new CommandMessage(true, 1000, 2000, 0x0d, 1, true));
		
		return new CommandMessage(true, 3, 5000, 0x03, 180, true);
	}
	
	/**
	 * Login, logout and saveBinary all write to index 0x1025, sub-index 1, and differ only in the
	 * values passed; each expects a write ack.
	 */
	public SdoMessage login(final int nodeNumber){

		return SdoUtils.CreateSdoMessage(
				SdoUtils.CreateSdoWriteQuery(nodeNumber, 0x1025, 1, 1, 1),
				SdoUtils.CreateSdoWriteAck(nodeNumber, 0x1025, 1));
	}

	public SdoMessage logout(int nodeNumber){

		return SdoUtils.CreateSdoMessage(
				SdoUtils.CreateSdoWriteQuery(nodeNumber, 0x1025, 1, 1, 2),
				SdoUtils.CreateSdoWriteAck(nodeNumber, 0x1025, 1));

	}

	/**
	 * The expected reply holds command byte 0x40, index 0x2005 low byte first (0x05, 0x20),
	 * sub-index 2, then the CRC low byte first; for CRC 0x1234, bytes 4 and 5 are 0x34 and 0x12,
	 * and bytes 6 and 7 stay zero.
	 */
	public SdoMessage readCrc(int nodeNumber){
		SdoMessage tmpMsg;
		byte[] ackData = new byte[8];

		TiltrotatorBootloaderCrc crc = new TiltrotatorBootloaderCrc();

		readHexData();

		int bootloaderCrc = crc.calculateCrc(hexData, length);

		ackData[0] = 0x40;
		ackData[1] = 0x5;
		ackData[2] = 0x20;
		ackData[3] = 0x2;
		ackData[4] = (byte) (bootloaderCrc & 0x00FF);
		// The shift leaves higher bits in place, but the byte cast keeps only bits 8 to 15.
		ackData[5] = (byte) (bootloaderCrc >> 8);

		tmpMsg = SdoUtils.CreateSdoMessage(
				SdoUtils.CreateSdoReadQuery(nodeNumber, 0x2005, 2),
				SdoUtils.CreateSdoReadString(nodeNumber, ackData), 24);
		
		return tmpMsg;
	}
	
	/**
	 * Loads at most once per non-empty result; if the reader yields zero bytes, length stays 0 and
	 * the reader is asked again on the next call.
	 */
	private void readHexData(){
		if(length != 0) return;
		
		hexReader.readHexData();
		hexData = hexReader.getConvertedData();
		length = hexReader.getDataLength();
	}

	public SdoMessage saveBinary(int nodeNumber){

		return SdoUtils.CreateSdoMessage(
				SdoUtils.CreateSdoWriteQuery(nodeNumber, 0x1025, 1, 2, 0x83),
				SdoUtils.CreateSdoWriteAck(nodeNumber, 0x1025, 1));
	}

	public SdoMessage checkAbort(int nodeNumber){

		return SdoUtils.CreateSdoMessage(
				SdoUtils.CreateSdoReadQuery(nodeNumber, 0x1025, 3),
				SdoUtils.CreateSdoReadAck(nodeNumber, 0x1025, 3));
	}

	public void softwareDownload(int nodeNumber){

		int sendCnt = 0, lastSentByte = 0;
		boolean foundEnd = false, toggle = false;
		byte query[] = new byte[8];

		SdoMessage tmpMsg;
		
		// A file-based reader needs its stream before the first load, and in runDownloadSequence
		// this call comes before readCrc.
		if(hexReader instanceof HexFileReader){
			((HexFileReader) hexReader).setHexFile(hexFile);
		}
		
		readHexData();

		// Announces the total byte count with a write to 0x1F50, sub-index 1, before any segment
		// is sent.
		tmpMsg = SdoUtils.CreateSdoMessage(
				SdoUtils.CreateSdoWriteQuery(nodeNumber, 0x1F50, 1, 0x04, length),
				SdoUtils.CreateSdoWriteAck(nodeNumber, 0x1F50, 1));
		
		communicationHandler.sendMessage(tmpMsg);

		while(sendCnt < length){

			/* Fill an SDO-message with 7 bytes or until we reach the end */

			for(int i = 1; i < 8; i++){
				// Bytes 1 to 7 carry data. For a length of 20, the segments carry 7, 7 and 6
				// bytes; in the third, i=7 is past the end, so foundEnd is set and lastSentByte
				// stays 6.
				if(sendCnt < length) {
					lastSentByte = i;
					query[i] = hexData[sendCnt++];
				} else {
					foundEnd = true;
					query[i] = 0;
				}		  
			}

			/* Create the SDO-message and send it to the bootloader */

			tmpMsg = SdoUtils.CreateSdoMessage(
					SdoUtils.CreateSdoSegmentedWriteString(nodeNumber, toggle, foundEnd, lastSentByte, query),
					SdoUtils.CreateSdoSegmentedAckString(nodeNumber, toggle));
			communicationHandler.sendMessage(tmpMsg);
			tmpMsg.addMessageAckedListener(this);
			// Each segment adds one to the acks eventOccured waits for.
			messagesToWaitFor ++;
			
			// Consecutive segments alternate the toggle, and each segment's expected ack is built
			// with the same value.
			toggle = !toggle;
		}

		/* If the length of the program code is a multiple of seven, the code above must
		   add a frame without data which the bus-switch understand as a stop command. */

		if(!foundEnd){
			query[0] = 0;
			// Bit 4 carries the current toggle. With a length of 21, three segments leave the
			// toggle true, so byte 0 becomes 0x11; with a length of 14, it becomes 0x01.
			if(toggle) query[0] |= 1 << 4;
			query[0] |= 1 << 0; /* Stop */
			query[7] = 0;
			query[6] = 0;
			query[5] = 0;
			query[4] = 0;
			query[3] = 0;
			query[2] = 0;
			query[1] = 0;

			tmpMsg = SdoUtils.CreateSdoMessage(
					SdoUtils.CreateSdoWriteString(nodeNumber, query),
					SdoUtils.CreateSdoSegmentedAckString(nodeNumber, toggle));
			communicationHandler.sendMessage(tmpMsg);
		}
		
	}

	public boolean runDownloadSequence(int nodeNumber){
		
		bootloadOk = false;
		messagesToWaitFor = 0;
		ackCnt = 0;
		bootloadingDone = false;
		// Removing before adding keeps a single registration, whether or not an earlier run
		// already removed the listener.
		communicationHandler.removeMessageLostEventListener(timeoutListener);
		communicationHandler.addMessageLostEventListener(timeoutListener);
			
		communicationHandler.sendMessage(startBootloader());

		try {
			// Gives the node 8 seconds to enter the bootloader before login; an interrupt only
			// shortens the wait and is logged.
			Thread.sleep(8000);
		} catch (InterruptedException e1) {MicroLogger.getLogger().exception(e1);}

		communicationHandler.sendMessage(login(nodeNumber));
		softwareDownload(nodeNumber);

		SdoMessage crcMessage = readCrc(nodeNumber );
		crcMessage.addMessageAckedListener(this);
		messagesToWaitFor++;
		communicationHandler.sendMessage(crcMessage);
		communicationHandler.sendMessage(saveBinary(nodeNumber));
		// Only logout is awaited here; the outcome comes from the ack and message-lost listeners.
		communicationHandler.sendAndWaitForAck(logout(nodeNumber));

		// Checks every 200 ms with no time limit; it ends only when a listener sets
		// bootloadingDone.
		while(!bootloadingDone){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {}			
		}
		
		communicationHandler.removeMessageLostEventListener(timeoutListener);
		
		return bootloadOk;
	}


	@Override
	public void eventOccured(Object event) {
		ackCnt++;
		// Progress is based on the sent data segments plus the CRC read. For example, 20 bytes
		// gives 3 segments and 1 CRC read, so 4 acks in total.
		int percent = ackCnt * 100 / ((length + 6) / 7 + 1);
		// The model is updated only when the integer percentage changes.
		if(percent != dataModel.getBootloaderProgress()){
			dataModel.setProgress(percent);
		}
		
		// Success requires exactly as many acks as counted messages; the message-lost listener
		// reports failures instead.
		if(ackCnt == messagesToWaitFor){
			bootloadOk = true;
			bootloadingDone = true;
			dataModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_SUCCESS);
		}
	}
	

}
