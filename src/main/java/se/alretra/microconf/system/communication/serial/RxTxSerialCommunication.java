/*
 * Serial link over a named port through the RXTX library. connect looks the port up, refuses one
 * already owned, opens it and hands its input and output streams to the superclass reader and
 * writer. Each failing step logs and returns false before the connected flag is set.
 */
package se.alretra.microconf.system.communication.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;

import se.alretra.microconf.system.communication.AbstractSerialCommunication;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.log.MicroLogger;

public final class RxTxSerialCommunication extends
		AbstractSerialCommunication {
	private SerialPort serialPort;

	@Override
	public boolean connect(String portName) 
	{
		setConnected(false);
		CommPortIdentifier portIdentifier  = null;
		try {
			portIdentifier  = CommPortIdentifier.getPortIdentifier(portName);
		} catch (NoSuchPortException e) {
			MicroLogger.getLogger().log(Level.WARNING,"Cannot find port.");
			return false;
		}
		if (portIdentifier.isCurrentlyOwned()) {
			MicroLogger.getLogger().severe("Error: Port is currently in use");
			return false;
		} else {
			try {
				MicroLogger.getLogger().info("opening port :" + portName);
				// Opened with this class name as owner, waiting up to 2000 ms for the port.
				serialPort = portIdentifier.open(this.getClass().getName(), 2000);
			} catch (PortInUseException e) {
				MicroLogger.getLogger().log(Level.INFO,"Port in use: "
						+ portName);
				return false;
			}
			try {
				// 38400 baud, 8 data bits, one stop bit, no parity.
				serialPort.setSerialPortParams(38400, 
						8, 1, 0);
			} catch (UnsupportedCommOperationException e) 
			{
				MicroLogger.getLogger().exception(e);
				return false;
			}
			try {
				createReader(serialPort.getInputStream());
				createWriter(serialPort.getOutputStream());
			} catch (IOException e) 
			{
				MicroLogger.getLogger().exception(e);
				return false;
			}
			setPortName(portName);
			setConnected(true);
			return isConnected();
		}
	}

	@Override
	public void internalClose(BufferedReader in, OutputStream out) 
	{
		// Errors while closing the streams are ignored so that the port itself is still closed.
		try {
			if (in != null)
				in.close();
			if (out != null) 
				out.close();
		} catch (Exception e) {
		}
		serialPort.close();
	}
	
	@Override
	public ConnectionType getType() {
		return ConnectionType.USB;
	}
}
