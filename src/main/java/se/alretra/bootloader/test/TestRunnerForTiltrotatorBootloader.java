/*
 * Runs a real firmware download from the command line: main builds the runner, which finds a
 * serial port, wraps it in an RxTxCommunicationHandler and hands it to TiltrotatorBootloader. The
 * bootloader also gets a hex reader, a stream on a fixed hex file and a bootloader model. The
 * model is shared: the bootloader updates it and calls back eventOccured, which prints a '#' for
 * each progress change. After the sequence, the connection is closed and the final status is
 * printed.
 */
package se.alretra.bootloader.test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import se.alretra.microconf.system.communication.ICommunicationHandler;
import se.alretra.microconf.system.communication.ISerialCommunication;
import se.alretra.microconf.system.communication.RxTxCommunicationHandler;
import se.alretra.microconf.system.communication.bootloader.IBootloaderModel;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.HexFileReader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.IHexDataReader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloader;
import se.alretra.microconf.system.communication.bootloader.tiltrotator.TiltrotatorBootloaderModel;
import se.alretra.microconf.system.communication.serial.J2dxxPortScanner;
import se.alretra.microconf.system.util.event.IListener;

public class TestRunnerForTiltrotatorBootloader implements IListener
{
	IBootloaderModel      model;
	//--- Communication ---
	ICommunicationHandler communicationHandler;
	J2dxxPortScanner      scanner;
	IHexDataReader        hexReader;
	//--- File ---
	String                hexFilePath;
	/**
	 * Last progress value printed; since it starts at 0, an event reporting 0 prints nothing.
	 */
	int					  percent = 0;
	
	public TestRunnerForTiltrotatorBootloader()
	{
		model = new TiltrotatorBootloaderModel();
		scanner = new J2dxxPortScanner();
		hexFilePath = "C:\\workspace\\tiltrotator_module\\Release\\tiltrotator_module.hex";
		hexReader = new HexFileReader();
	}
	public void run()
	{
		// Registered before the download starts so that every progress update during it reaches
		// eventOccured.
		model.addUpdateListener(this);
		ISerialCommunication comPort = scanner.scanPort();
		// A null from scanPort means no port was found, and nothing else runs.
		if(comPort != null)
		{
			communicationHandler = new RxTxCommunicationHandler(comPort);
			try
			{
				TiltrotatorBootloader bootloader = new TiltrotatorBootloader(communicationHandler, hexReader, new FileInputStream(hexFilePath), model);
				bootloader.runDownloadSequence(2);
				communicationHandler.closeConnection();
				System.out.println(model.getBootloaderStatus());
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			System.out.println("No Serial ports found.");
		}
	}
	@Override
	public void eventOccured(Object event)
	{
		// The event is cast to the model, so only model objects may be sent to this listener.
		if(percent != ((IBootloaderModel)event).getBootloaderProgress())
		{
			System.out.print("#");
			percent = ((IBootloaderModel)event).getBootloaderProgress();
		}
	}
	public static void main(String[] args)
	{
		TestRunnerForTiltrotatorBootloader r = new TestRunnerForTiltrotatorBootloader();
		r.run();
	}
}
