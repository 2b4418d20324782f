/*
 * Base for line-based serial links. A subclass supplies the streams through createReader and
 * createWriter, and setConnected(true) then starts a reader thread. That thread passes each
 * received line through morph and sends it as an event to the raw-data listeners. Outgoing
 * messages go through write, which adds a checksum when the message asks for one, applies morph
 * and appends a newline. Closing is asynchronous: close starts a thread that takes lock, calls the
 * subclass's internalClose and only then clears connected, which also ends the reader loop. The
 * reader takes the same lock when it stops and closes the port itself if it is still marked
 * connected.
 */
package se.alretra.microconf.system.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import se.alretra.microconf.gui.Main;
import se.alretra.microconf.system.util.CrcUtils;
import se.alretra.microconf.system.util.debugwindow.SerialDebug;
import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public abstract class AbstractSerialCommunication extends EventHandler implements ISerialCommunication {
	private OutputStream out;
	private BufferedReader in;
	private String portName;
	private boolean connected = false;
	private boolean checksumEnabled;
	/**
	 * Default value returned by getSerialNumber until setSerialNumber is called.
	 */
	private int serialNumber = 999999;
	protected Thread reader;
	/**
	 * Shared by the closing thread and the reader's exit check. A reader that ends while a close
	 * is running waits here, then sees connected already false and does not close a second time.
	 */
	protected Object lock = new Object();
	protected SerialDebug debug;

	public AbstractSerialCommunication() {
	}

	private class SerialReader extends Thread {

		public SerialReader() {
		}

		@Override
		public void run() {
			String s;
			// Loops until close() clears connected; a null line (end of stream) or a read error
			// ends the loop, and the port is closed if it is still marked connected.
			while (connected) {
				try {
					s = in.readLine();
					if (s == null) {
						break;
					}
					// Listeners receive the morphed line, without its line terminator.
					sendEvent(morph(s));
				} catch (IOException e) {
					// connection is closed or lost, stop reading
					break;
				}
			}
			synchronized (lock) {
				if (connected) {
					MicroLogger.getLogger().info("comport lost, closing");
					close();
				}
			}
		}

	}

	public abstract boolean connect(String portName);

	protected abstract void internalClose(BufferedReader in2, OutputStream out2);

	@Override
	public final void close() {
		// Runs on its own thread, so close returns at once. isConnected stays true until this
		// thread gets lock and internalClose has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MicroLogger.getLogger().info("waiting for lock (close)");
				synchronized (lock) {
					MicroLogger.getLogger().info("comport closing..");
					MicroLogger.getLogger().info("t1");
					MicroLogger.getLogger().info("t2");
					internalClose(in, out);

					connected = false;

					MicroLogger.getLogger().info("comport closed");
				}
			}
		}).start();
	}

	@Override
	public final void addRawDataListener(IListener listener) {
		addListener(listener);
	}

	@Override
	public final void removeRawDataListener(IListener listener) {
		removeListener(listener);
	}

	@Override
	public void write(IMessage message) throws IOException {
		String data = message.getData();
		// The flag is read from each message; this object's checksumEnabled field plays no part in
		// writing.
		if (message.getChecksumEnabled()) {
			data = CrcUtils.addChecksum(data);
		}
		// Kept so the debug window shows the text before morph changes it.
		String beforeMorph = data;
		data = morph(data);
		data = data + "\n";

		try {
			// While not connected, the message is dropped without an error.
			if (connected) {
				out.write(data.getBytes());
				if (Main.serialDebug) {

					if (debug == null) {
						debug = new SerialDebug();
					}
					debug.tx(beforeMorph);
				}
				out.flush();
			}
		} catch (Exception e) {
			// Any failure while writing, logging or flushing closes the port and is reported as an
			// IOException with no message.
			close();
			throw new IOException();
		}
	}

	public final void setSerialNumber(int serial) {
		this.serialNumber = serial;
	}

	@Override
	public final int getSerialNumber() {
		return this.serialNumber;
	}

	public final boolean isChecksumEnabled() {
		return checksumEnabled;
	}

	public final void setChecksumEnabled(boolean checksum) {
		checksumEnabled = checksum;
	}

	@Override
	public final String getPortName() {
		return portName;
	}

	@Override
	public final boolean isConnected() {
		return connected;
	}

	protected void setConnected(boolean isConnected) {
		// Set before the reader starts, so its loop sees the connection open.
		this.connected = isConnected;
		if (isConnected && reader != null) {
			// Only a thread that has never run is started, so a repeated setConnected(true) does
			// not throw. Once the reader has ended, createReader must be called again to get a new
			// thread.
			if (reader.getState() == Thread.State.NEW) {
				reader.start();
			}
		}
	}

	protected void setPortName(String name) {
		portName = name;
	}

	/**
	 * Must run before setConnected(true); otherwise reader is null and no thread is started.
	 */
	protected void createReader(InputStream is) {
		in = new BufferedReader(new InputStreamReader(is));
		reader = new SerialReader();
	}

	protected void createWriter(OutputStream os) {
		out = os;
	}

	/**
	 * Returns the line unchanged here. A subclass may override it to transform both outgoing and
	 * incoming lines.
	 */
	protected String morph(String data) {
		return data;
	}

	/**
	 * Received-data counterpart of the logging in write. It logs only when serial debugging is on
	 * and creates the debug window on first use.
	 */
	public void debugData(String data) {
		if (Main.serialDebug) {

			if (debug == null) {
				debug = new SerialDebug();
			}
			debug.rx(data);
		}
	}

}
