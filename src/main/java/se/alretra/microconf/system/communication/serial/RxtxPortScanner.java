/*
 * Finds a module on the Windows serial ports whose registry device name contains "VCP". scanPort
 * runs scan on each port with one shared RxTxSerialCommunication. scan connects, registers this
 * object as raw-data listener and resends a CommandMessage until eventOccured receives a command
 * response with index 0 and records its value as the serial number. The scanComplete and
 * cancelScan flags tie these methods together, and the answering port's connection stays open for
 * the caller.
 */
package se.alretra.microconf.system.communication.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;

import java.io.IOException;
import java.util.List;

import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.communication.IPortScanner;
import se.alretra.microconf.system.communication.ISerialCommunication;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class RxtxPortScanner implements IPortScanner, IListener 
{
	private RxTxSerialCommunication rxTxSerialCommunication = null;
	private boolean scanComplete;
	private boolean cancelScan;

	@Override
	public void asyncScanPort(Listener listener) {
		// Reports completion immediately without scanning.
		listener.onComplete();
	}

	@Override
	public ISerialCommunication scanPort() {
		MicroLogger.getLogger().info("scan usb ports...");
		cancelScan = false;
		// Looks up COM1 on a separate thread that nothing waits for; a missing port is only logged
		// and the scan goes on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CommPortIdentifier.getPortIdentifier("COM1");
				} catch (NoSuchPortException e) {
					MicroLogger.getLogger().exception(e);
				}
			}
		}).start();
		List<String> ports = WindowsRegistryReader.scanPorts("VCP");
		if (ports == null) 
		{
			return null;
		}
		// The same instance is reconnected for each port; scan closes it when a port stays silent.
		rxTxSerialCommunication = new RxTxSerialCommunication();
		for (String port : ports) {
			if (scan(port)) 
			{
				// cancel is read only after a port answers; that port is then closed and null
				// returned instead of the connection.
				if (!cancelScan) 
				{
					// A negative serial number rejects the port: it is closed and the next one is
					// tried.
					if (rxTxSerialCommunication.getSerialNumber() >= 0) 
					{
						MicroLogger.getLogger().info(
								"Cabin module connected on port "
										+ rxTxSerialCommunication.getPortName()
										+ ", serial number "
										+ rxTxSerialCommunication
												.getSerialNumber());
						return rxTxSerialCommunication;
					} 
					else 
					{
						rxTxSerialCommunication.close();
						MicroLogger
								.getLogger()
								.warning(
										"RxtxPortScanner: expected module serial: !=0, found serial: "
												+ rxTxSerialCommunication
														.getSerialNumber());
					}
				} 
				else 
				{
					rxTxSerialCommunication.close();
					MicroLogger
							.getLogger()
							.info("RxtxPortScanner: scan canceled on port :"
									+ rxTxSerialCommunication.getPortName());
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public void cancel() {
		cancelScan = true;

	}

	@Override
	public ISerialCommunication getDevice(String deviceId) {
		return null;
	}

	private boolean scan(String port) {
		scanComplete = false;
		if (rxTxSerialCommunication.connect(port)) {
			rxTxSerialCommunication.addRawDataListener(this);
			try {
				rxTxSerialCommunication.write(new CommandMessage(false, 0, 0, 0,
						1, true));
			} catch (IOException e) 
			{
				System.out.println("Fel i ansluting till port: " + port);
				return scanComplete;
			}
			int retry = 10;
			// Counting the write above, at most 11 commands are sent, with a 700 ms pause after
			// each one in the loop, giving a silent port about 7 seconds.
			while ((retry-- > 0) && !scanComplete) {
				try {
					rxTxSerialCommunication.write(new CommandMessage(false, 0,
							0, 0, 1, true));
				} catch (IOException e) {
					MicroLogger.getLogger().exception(e);
					return scanComplete;
				}
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
				}

			}
			if (!scanComplete) {
				rxTxSerialCommunication.close();

			}
			System.out.println("scanned port " + port
					+ (scanComplete ? " response ok" : " timeout, no response"));
		} else {
			System.out.println("failed to open port: " + port + " for scanning");

		}
		rxTxSerialCommunication.removeRawDataListener(this);
		return scanComplete;
	}

	@Override
	public void eventOccured(Object event) 
	{

		DataParser parser = new DataParser((String) event);
		// Only the first command response with index 0 during a scan sets the serial number; later
		// lines are ignored until the next scan resets the flag.
		if (!scanComplete) 
		{
			if (parser.isCommandResponse()) 
			{
				if (parser.getIndex() == 0) 
				{
					System.out.println("in!!! >" + event);
					rxTxSerialCommunication.setSerialNumber(parser.getValue());
					scanComplete = true;
				}
			}
		}
	}
}
