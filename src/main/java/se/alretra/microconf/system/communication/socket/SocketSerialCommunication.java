/*
 * Carries the serial protocol over a TCP socket: connect splits the port name as "host:port",
 * opens the socket and hands its input and output streams to the base class's reader and writer.
 * Before sending, morph encrypts everything after the first character with the PIN, except data
 * starting with '*' or 'E'. internalClose clears the connected flag, then closes the socket and
 * both streams.
 */
package se.alretra.microconf.system.communication.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import se.alretra.microconf.system.communication.AbstractSerialCommunication;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.EncryptUtils;
import se.alretra.microconf.system.util.log.MicroLogger;

public final class SocketSerialCommunication extends AbstractSerialCommunication {

	private Socket socket;
	private final String pinCode;

	/**
	 * The PIN is kept for the object's lifetime and used as the key for every morph call.
	 */
	public SocketSerialCommunication(String pin) {
		pinCode = pin;
	}

	@Override
	public String morph(String data) {
		// The first character stays in clear text and only the remainder is encrypted, e.g. "P12"
		// becomes "P" followed by the encrypted form of "12".
		if (!data.startsWith("*") && !data.startsWith("E")) {
			return data.substring(0, 1) + EncryptUtils.encrypt(data.substring(1), pinCode);
		}
		return data;
	}

	@Override
	public boolean connect(String portName) {
		setConnected(false);
		setPortName(portName);

		try {
			final String[] parts = portName.split(":");
			// Exactly one colon is required, so "host:1234" connects while "host" or an IPv6
			// literal returns false with the connection flag left cleared.
			if (parts.length != 2) {
				return false;
			}
			socket = new Socket(parts[0], Integer.valueOf(parts[1]));
			createReader(socket.getInputStream());
			createWriter(socket.getOutputStream());

			setConnected(true);
		} catch (IOException e) {
			setConnected(false);
		}
		return isConnected();
	}

	@Override
	public void internalClose(BufferedReader in, OutputStream out) {
		try {
			setConnected(false);
			if (socket != null) {
				socket.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (final IOException ex) {
			MicroLogger.getLogger().exception(ex);
		}
	}

	@Override
	public ConnectionType getType() {
		return ConnectionType.INTERNET;
	}

}
