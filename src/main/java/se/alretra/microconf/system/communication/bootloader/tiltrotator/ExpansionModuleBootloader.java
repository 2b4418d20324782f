/*
 * Runs the same download sequence as its parent for an expansion module, with two differences: it
 * waits 3 seconds instead of 8 after starting the bootloader, and its start command uses code
 * 0x45. Login, the segmented software download, the CRC read, save and logout all come from the
 * parent. The parent's ack and message-lost listeners report the result by setting the inherited
 * bootloadingDone and bootloadOk flags, and this method polls them.
 */
package se.alretra.microconf.system.communication.bootloader.tiltrotator;

import java.io.InputStream;

import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication.SdoMessage;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.util.log.MicroLogger;

public class ExpansionModuleBootloader extends TiltrotatorBootloader {

	public ExpansionModuleBootloader(ICommunicationHandler commHandler, IHexDataReader hexReader, InputStream tiltrotorHex, IBootloaderModel model) {
		super(commHandler, hexReader, tiltrotorHex, model);	
	}

	@Override
	public boolean runDownloadSequence(int nodeNumber) {
	
		bootloadOk = false;
		messagesToWaitFor = 0;
		bootloadingDone = false;
			
		communicationHandler.sendMessage(startBootloader());

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {MicroLogger.getLogger().exception(e1);}

		communicationHandler.sendMessage(login(nodeNumber));
		softwareDownload(nodeNumber);

		SdoMessage crcMessage = readCrc(nodeNumber );
		crcMessage.addMessageAckedListener(this);
		messagesToWaitFor++;
		communicationHandler.sendMessage(crcMessage);
		communicationHandler.sendMessage(saveBinary(nodeNumber));
		communicationHandler.sendAndWaitForAck(logout(nodeNumber));

		// Checks every 200 ms until an ack listener or the message-lost listener sets
		// bootloadingDone; this loop has no time limit of its own.
		while(!bootloadingDone){
			try {
				System.out.println("ExpansionModuleBootloader.runDownloadSequence()");
				Thread.sleep(200);
			} catch (InterruptedException e) {}			
		}
		
		communicationHandler.removeMessageLostEventListener(timeoutListener);
		
		return bootloadOk;
	}
	
	@Override
	public CommandMessage startBootloader(){
		communicationHandler.sendMessage(new CommandMessage(true, 1000, 2000, 0x0d, 1, true));
		
		// The caller sends this second command after the 0x0d command has already been handed to
		// the handler; only its command code differs from the parent's version.
		return new CommandMessage(true, 3, 5000, 0x45, 180, true);
	}
	
	
}
