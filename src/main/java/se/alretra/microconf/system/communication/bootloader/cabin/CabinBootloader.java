/*
 * Flashes two hex images, master first and then slave, over a communication handler, and reports
 * progress and the outcome to a bootloader model. The constructor reads both files and sends the
 * version command. runDownloadSequence then calls bootDevice once per image. Each bootDevice call
 * sends the init and CPU-select commands, queues every hex row through sendFile and asks for the
 * final status. currentMaxPercentage and currentFileSize are set before each bootDevice call and
 * read by ProgressListener, which turns acknowledged rows into model progress. Lost-connection and
 * lost-message events set connectionError, which makes the ack checks fail.
 */
package se.alretra.microconf.system.communication.bootloader.cabin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication.ISerialCommunication;
import se.alretra.microconf.system.communication.PcCommunicationConstants;
import se.alretra.microconf.system.communication.RxTxCommunicationHandler;
import se.alretra.microconf.system.communication.bootloader.BootloaderErrorCodes;
import se.alretra.microconf.system.communication.bootloader.IBootloader;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.communication.serial.J2dxxPortScanner;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class CabinBootloader implements IBootloader,IListener{

	ICommunicationHandler communicationHandler;
	IBootloaderModel bootloaderModel;
	CabinHexFileReader cabinHexFileReader;
	/**
	 * Set by eventOccured, cleared at the start of each download sequence and checked after every
	 * command acknowledged in bootDevice.
	 */
	private boolean connectionError = false;

	ProgressListener listener;
	int ackValue;
	/**
	 * Share of the 0 to 100 progress scale given to each image, in proportion to its row count.
	 */
	int masterPercentOfTotal;
	int slavePercentOfTotal;
	/**
	 * Per-image values read by ProgressListener; they must be set before the matching bootDevice
	 * call so acks are scaled against the right file.
	 */
	int currentMaxPercentage;
	int currentFileSize;

	/**
	 * Registers for lost events before any traffic and reads both hex files up front, so the
	 * getters are filled when runDownloadSequence uses them; the value returned for the version
	 * command is only printed.
	 */
	public CabinBootloader(ICommunicationHandler communicationHandler,IBootloaderModel bootloaderModel,CabinHexFileReader cabinHexFileReader) throws IOException {
		this.communicationHandler = communicationHandler;
		this.bootloaderModel = bootloaderModel;
		this.cabinHexFileReader = cabinHexFileReader;	
		communicationHandler.addConnectionLostEventListener(this);
		communicationHandler.addMessageLostEventListener(this);
		cabinHexFileReader.readFiles();
		listener = new ProgressListener();
		CommandMessage message;
		message = new CommandMessage(true,1, 2000,PcCommunicationConstants.commandTable.get("CMD_CABIN_BOOT_GET_VERSION"), 0, true);
		System.out.println("CabinBootloader: bootloader verison :"+communicationHandler.sendAndWaitForAck(message));
	}

	@Override
	public boolean runDownloadSequence() {
		// Stale queued messages and heartbeats would otherwise go out between hex rows.
		communicationHandler.resetSendQueue();
		communicationHandler.setHeartbeatEnabled(false);

		// A lost-connection flag left over from an earlier run must not fail this one.
		connectionError = false;

		// Example: 300 master rows and 200 slave rows give 100*300/500 = 60 and 40. Each share is
		// rounded on its own, so 1 and 199 rows give 1 and 100. Two empty files give 0/0 = NaN,
		// which Math.round turns into 0.
		masterPercentOfTotal = (int)Math.round((double)(100*(double)cabinHexFileReader.getMasterHexFile().size()/(double)(cabinHexFileReader.getMasterHexFile().size()+cabinHexFileReader.getSlaveHexFile().size())));
		slavePercentOfTotal = (int)Math.round((double)(100*(double)cabinHexFileReader.getSlaveHexFile().size()/(double)(cabinHexFileReader.getMasterHexFile().size()+cabinHexFileReader.getSlaveHexFile().size())));

		System.out.println("master "+masterPercentOfTotal+" "+(double)(100*(double)cabinHexFileReader.getMasterHexFile().size()/(double)(cabinHexFileReader.getMasterHexFile().size()+cabinHexFileReader.getSlaveHexFile().size())));
		System.out.println("slave "+slavePercentOfTotal+" "+(double)(100*(double)cabinHexFileReader.getSlaveHexFile().size()/(double)(cabinHexFileReader.getMasterHexFile().size()+cabinHexFileReader.getSlaveHexFile().size())));

		// If the master fails, the slave is not attempted.
		currentMaxPercentage = masterPercentOfTotal;
		currentFileSize = cabinHexFileReader.getMasterHexFile().size();
		if(!bootDevice(PcCommunicationConstants.commandTable.get("CMD_CABIN_BOOT_MASTER"), PcCommunicationConstants.commandTable.get("CMD_CABIN_BOOT_MASTER_GET_STATUS"), cabinHexFileReader.getMasterHexFile()))
			return false;
		currentMaxPercentage = slavePercentOfTotal;
		currentFileSize = cabinHexFileReader.getSlaveHexFile().size();
		if(!bootDevice(PcCommunicationConstants.commandTable.get("CMD_CABIN_BOOT_SLAVE"), PcCommunicationConstants.commandTable.get("CMD_CABIN_BOOT_SLAVE_GET_STATUS"), cabinHexFileReader.getSlaveHexFile()))
			return false;
		
		// Success is reported only after both images pass their status check.
		bootloaderModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_SUCCESS);
		return true;
	}

	/**
	 * Returns true only when init, CPU select and the status command after the transfer each
	 * return 1 while no connection error is flagged.
	 */
	private boolean bootDevice(int cpuSelectCommand, int getStatusCommand, ArrayList<String> file) {
		CommandMessage message;
		int statusAck;
		message = new CommandMessage(true,3, 2000,PcCommunicationConstants.commandTable.get("CMD_CABIN_BOOT_INIT"),180, true);
		if((statusAck=communicationHandler.sendAndWaitForAck(message))==1 && !connectionError){
			System.out.println("CMD_CABIN_BOOT_INIT completed");
			message = new CommandMessage(true,3, 2000,cpuSelectCommand,1, true);
			if((statusAck=communicationHandler.sendAndWaitForAck(message))==1 && !connectionError){
				System.out.println("CMD_CABIN_BOOT_INIT master/slave select completed");
				sendFile(file);
				message = new CommandMessage(true,3, 2000,getStatusCommand,1, true);
				if((statusAck=communicationHandler.sendAndWaitForAck(message))==1 && !connectionError){
					System.out.println("STATUS_BOOT_COMPLETED");
					return true;
				}else{
					// The status check failed, so pending messages are cleared and status is asked
					// once more. The value returned is matched against the boot error statuses in
					// the command table and written to the model. Any other value counts as a
					// communication error.
					communicationHandler.resetSendQueue();
					System.out.println("resetSendQueue");
					message = new CommandMessage(true,3, 2000,getStatusCommand,1, true);
					statusAck = communicationHandler.sendAndWaitForAck(message);
					System.out.println("statusAck received "+statusAck);
					if(statusAck == PcCommunicationConstants.commandTable.get("STATUS_BOOT_APP_CRC_ERROR")){
						bootloaderModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_APP_CRC_ERROR);
						System.out.println("STATUS_BOOT_APP_CRC_ERROR");
					}else if(statusAck == PcCommunicationConstants.commandTable.get("STATUS_BOOT_HEX_CRC_ERROR")){
						bootloaderModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_HEX_CRC_ERROR);
						System.out.println("STATUS_BOOT_HEX_CRC_ERROR");
					}else if(statusAck == PcCommunicationConstants.commandTable.get("STATUS_BOOT_HEX_SYNC_ERROR")){
						bootloaderModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_HEX_SYNC_ERROR);
						System.out.println("STATUS_BOOT_HEX_SYNC_ERROR");
					}else{
						System.out.println("serial ack error");
						bootloaderModel.setBootloadingDone(true, BootloaderErrorCodes.BOOTLOADER_COMMUNICATION_ERROR);
					}
					return false;
				}
			}else{
				// When init or select fails, the method returns false without writing a result to
				// the model.
				System.out.println("CMD_CABIN_BOOT_INIT master/slave select not completed");
				return false;
			}
		}else{
			System.out.println("CMD_CABIN_BOOT_INIT not completed");
			return false;
		}
	}
	
	/**
	 * Queues rows through sendMessage without waiting for each ack, and gives every row the shared
	 * progress listener. All rows but the last use a 2500 timeout. An empty list makes
	 * file.get(-1) throw IndexOutOfBoundsException.
	 */
	private void sendFile(ArrayList<String> file) {
		HexFileRowMessage message=null;
		for(int i = 0;i<file.size()-1;i++){
			message = new HexFileRowMessage(file.get(i),2500);
			message.addMessageAckedListener(listener);
			communicationHandler.sendMessage(message);
		}
		//Send last line with long timeout.
		message = new HexFileRowMessage(file.get(file.size()-1),15000);
		message.addMessageAckedListener(listener);
		communicationHandler.sendMessage(message);
	}

	/**
	 * Counts acked rows in i and raises percent by one whenever
	 * i*currentMaxPercentage/currentFileSize changes under integer division. Example: a share of
	 * 60 over 300 rows steps every 5 acks, so 300 acks add 60. percent is never cleared, so the
	 * slave phase goes on from the master's total. When percent equals currentMaxPercentage, i and
	 * counter go back to zero. A file with fewer rows than its share moves percent by one per ack:
	 * 10 rows with a share of 60 reach only 10.
	 */
	private class ProgressListener implements IListener{

		int i = 0;
		int percent = 0;
		int counter = 0;

		@Override
		public void eventOccured(Object event) {
			i++;
			if(counter!=(int)(i *currentMaxPercentage /currentFileSize)){
				counter=(i *currentMaxPercentage /currentFileSize);
				percent=percent+1;

				bootloaderModel.setProgress(percent);
				if(percent==currentMaxPercentage){
					counter=0;
					i=0;
				}

				if(percent==100){
				}
			}
		}

	}

	@Override
	public void eventOccured(Object event) {
		connectionError = true;
	}

	/**
	 * Returns the single entry in ../dc2-cabin-<type>/build/deploy, relative to the working
	 * directory. The JVM exits with status 1 if that directory cannot be listed or holds anything
	 * other than exactly one entry.
	 */
	static String getHexFileName(String type) {
		File[] files = new File("../dc2-cabin-"+type+"/build/deploy").listFiles();
		if(files == null || files.length != 1) System.exit(1);
		return files[0].getAbsolutePath();
	}
	
	/**
	 * Finds both deploy images, scans for a serial port, builds the handler and model, and prints
	 * progress until bootloading is done. It then runs one download sequence, closes the port and
	 * exits with status 3.
	 */
	public static void main(String[] args) throws IOException {
		String masterPath = getHexFileName("master");
		String slavePath = getHexFileName("slave");
		System.out.println("CabinBootloader.main() " + masterPath);
		System.out.println("CabinBootloader.main() " + slavePath);
		
		J2dxxPortScanner ps = new J2dxxPortScanner();

		ISerialCommunication rxTxSerialCommunication = ps.scanPort();


		System.out.println("scan completed: "+rxTxSerialCommunication.getPortName());
		RxTxCommunicationHandler communicationHandler = new RxTxCommunicationHandler(rxTxSerialCommunication);

		communicationHandler.addRawDataListener(new IListener(){
			@Override
			public void eventOccured(Object event) {
			}
		});

		communicationHandler.addMessageLostEventListener(new IListener(){
			@Override
			public void eventOccured(Object event) {

			}
		});

		CabinBootloaderModel cabinBootloaderModel = new CabinBootloaderModel();
		IBootloader cabinBootloader = new CabinBootloader(communicationHandler,cabinBootloaderModel,new CabinHexFileReader(new FileInputStream(masterPath),new FileInputStream(slavePath)));
		

		cabinBootloaderModel.addUpdateListener(new IListener(){
			@Override
			public void eventOccured(Object event) {
				if(!((IBootloaderModel)event).bootloadingIsDone())
					System.out.println("BootloaderProgress "+((IBootloaderModel)event).getBootloaderProgress());
			}
		});


		cabinBootloader.runDownloadSequence();
		rxTxSerialCommunication.close();
		System.exit(3);
		int i = 0;
		int ok=0;
		int fail=0;

		while(i<1000){
			if(cabinBootloader.runDownloadSequence()){
				ok=ok+1;
			}else{
				fail=fail+1;
			}
			System.out.println("i: "+i+", ok: "+ok+", error: "+fail);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				MicroLogger.getLogger().exception(e);
			}

		}
	}

}
