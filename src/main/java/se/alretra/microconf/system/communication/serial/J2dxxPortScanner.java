/*
 * Finds a module on the USB device ports listed by J2dxxSerialCommunication.getFtdiPorts. scanPort
 * tries each port in turn. For each one, scan opens a fresh J2dxxSerialCommunication in the shared
 * field, registers this object as raw-data listener and keeps sending the same CommandMessage. It
 * stops when eventOccured sees a command response with index 0 and stores its value as the serial
 * number. The scanComplete and cancelScan flags are shared between these methods, and the port
 * that answered is left open and returned to the caller.
 */
package se.alretra.microconf.system.communication.serial;

import java.io.IOException;
import java.util.List;

import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.communication.IPortScanner;
import se.alretra.microconf.system.communication.ISerialCommunication;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class J2dxxPortScanner implements IPortScanner, IListener {
	J2dxxSerialCommunication j2dxxSerialCommunication = null;
	private boolean scanComplete;
	private boolean cancelScan;

	
	@Override
	public void asyncScanPort(Listener listener) {
		listener.onComplete();
	}

	@Override
	public ISerialCommunication scanPort() 
	{
		MicroLogger.getLogger().info("scan usb ports...");
		cancelScan = false;
		List<String> ports = J2dxxSerialCommunication.getFtdiPorts();
		if(ports == null){
			MicroLogger.getLogger().info("scan usb ports...no ports found");
			return null;
		}

		// A port that stays silent has already been closed by scan, so the loop just moves on; the
		// first port that answers with a nonnegative serial number is returned.
		for (String port : ports) 
		{
			MicroLogger.getLogger().info("scanning port: "+port);
			if(scan(port)){
				// cancel is only read after a port has answered, so a cancel during the retry loop
				// takes effect once that port responds; its connection is then closed and null
				// returned.
				if(!cancelScan){
					if(j2dxxSerialCommunication.getSerialNumber()>=0){
						MicroLogger.getLogger().info("Cabin module connected on port " + j2dxxSerialCommunication.getPortName() + ", serial number " + j2dxxSerialCommunication.getSerialNumber());
						return j2dxxSerialCommunication;
					}else{
						j2dxxSerialCommunication.close();
						MicroLogger.getLogger().warning("RxtxPortScanner: expected module serial: !=0, found serial: " + j2dxxSerialCommunication.getSerialNumber());
					}
				}else{
					j2dxxSerialCommunication.close();
					MicroLogger.getLogger().info("RxtxPortScanner: scan canceled on port :" + j2dxxSerialCommunication.getPortName());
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

	private boolean scan(String port) 
	{
		scanComplete = false;
		j2dxxSerialCommunication = new J2dxxSerialCommunication();
		if (j2dxxSerialCommunication.connect(port)) 
		{
			j2dxxSerialCommunication.addRawDataListener(this);
			try {
				j2dxxSerialCommunication.write(new CommandMessage(false, 0, 
						0, 0, 1, true));
			} catch (IOException e) {
				return scanComplete;
			}
			// One write before the loop plus at most 10 inside it, each loop pass followed by a
			// 700 ms sleep, gives a silent port roughly 7 seconds before it is closed.
			int retry = 10;
			while((retry-- > 0) && !scanComplete)
			{
				try {
					j2dxxSerialCommunication.write(new CommandMessage(false, 0, 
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
			if(!scanComplete){
				j2dxxSerialCommunication.close();
			}
		}
		j2dxxSerialCommunication.removeRawDataListener(this);
		return scanComplete;
	}

	@Override
	public void eventOccured(Object event) 
	{
		// Runs for every received line, which is expected to arrive as a String; only the first
		// matching response counts, since scanComplete blocks later ones.
		DataParser parser = new DataParser((String) event);
		if(!scanComplete)
		{
			if(parser.isCommandResponse())
			{
				if(parser.getIndex()==0)
				{
					j2dxxSerialCommunication.setSerialNumber(parser.getValue());
					scanComplete = true;
				}
			}
		}
	}
	
	public static void main(String[] args) {
		J2dxxPortScanner ps = new J2dxxPortScanner();
		
		ISerialCommunication tb = ps.scanPort();
		if(tb != null){
		tb.close();
		}
		// Exits with status 4 whether or not a module was found.
		System.exit(4);
	}
}
