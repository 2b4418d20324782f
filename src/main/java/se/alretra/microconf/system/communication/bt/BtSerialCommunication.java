/*
 * Opens a Bluetooth serial link through the Java ME Connector, passes its input and output streams
 * to the inherited reader and writer setup, and closes them again. Connecting runs under the lock
 * field, which waitForLock uses to wait out a connect in progress.
 */
package se.alretra.microconf.system.communication.bt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import se.alretra.microconf.system.communication.AbstractSerialCommunication;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.log.MicroLogger;

public final class BtSerialCommunication extends AbstractSerialCommunication {

	private StreamConnection connection;

	@Override
	public boolean connect(final String portName) {
		synchronized (lock) {
			// Cleared first so that a failed open makes connect return false.
			setConnected(false);
			setPortName(portName);
			try {
				connection = (StreamConnection) Connector.open(portName);
				createReader(connection.openInputStream());
				createWriter(connection.openOutputStream());
				setConnected(true);
			} catch (IOException e) {
				MicroLogger.getLogger().exception(e);
			}
			return isConnected();
		}

	}

	/**
	 * The empty synchronized block returns only once no thread holds the lock, for example after a
	 * running connect ends.
	 */
	public void waitForLock() {
		synchronized (lock) {
		}
	}

	@Override
	public void internalClose(final BufferedReader in,
			final OutputStream out) {
		try {
			setConnected(false);
			connection.close();
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}

		} catch (Exception ex) {
			MicroLogger.getLogger().exception(ex);
		}
	}

	@Override
	public ConnectionType getType() {

		return ConnectionType.BLUETOOTH;
	}
}
