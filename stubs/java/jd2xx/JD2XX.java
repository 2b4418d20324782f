/*
 * Stand-in for the FTDI D2XX Java binding (jd2xx), which no package registry serves. Instead of a
 * USB chip it reaches the cabin-module stand-in over loopback TCP: device 0 is a socket to
 * 127.0.0.1 on the port of the system property "jd2xx.port" (default 7531). The device is listed
 * only while something answers on that port. Bytes written go to the socket; bytes received are
 * queued and announced to the event listener.
 */
package jd2xx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.TooManyListenersException;

public class JD2XX {
	/** The native driver is always "present": the socket takes its place. */
	public static boolean dllLoaded = true;

	private static final int PORT = Integer.getInteger("jd2xx.port", 7531);

	private Socket socket;
	private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
	private JD2XXEventListener listener;
	private boolean notifyRxChar;
	private int bitMode;

	private static InetSocketAddress address() {
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT);
	}

	public Object[] listDevicesBySerialNumber() {
		try (Socket probe = new Socket()) {
			probe.connect(address(), 500);
			return new Object[] { "LOOPBACK" + PORT };
		} catch (IOException e) {
			return new Object[0];
		}
	}

	public void open(int index) throws IOException {
		if (index != 0) {
			throw new IOException("no device " + index);
		}
		socket = new Socket();
		socket.connect(address(), 1000);
		final InputStream in = socket.getInputStream();
		Thread reader = new Thread("jd2xx reader") {
			@Override
			public void run() {
				byte[] chunk = new byte[256];
				try {
					int n;
					while ((n = in.read(chunk)) > 0) {
						synchronized (queue) {
							queue.write(chunk, 0, n);
						}
						JD2XXEventListener l = listener;
						if (l != null && notifyRxChar) {
							l.jd2xxEvent(new JD2XXEvent(JD2XX.this));
						}
					}
				} catch (IOException e) {
					// the socket was closed
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}

	void write(byte[] b, int off, int len) throws IOException {
		if (socket == null) {
			throw new IOException("device not open");
		}
		socket.getOutputStream().write(b, off, len);
	}

	public int getQueueStatus() throws IOException {
		synchronized (queue) {
			return queue.size();
		}
	}

	public byte[] read(int n) throws IOException {
		synchronized (queue) {
			byte[] all = queue.toByteArray();
			n = Math.min(n, all.length);
			queue.reset();
			queue.write(all, n, all.length - n);
			return Arrays.copyOf(all, n);
		}
	}

	/**
	 * Only the receive bit (1) clears anything here. The transmit bit (2), which D2XX also purges,
	 * is ignored.
	 */
	public void purge(int mask) throws IOException {
		if ((mask & 1) != 0) {
			synchronized (queue) {
				queue.reset();
			}
		}
	}

	public void addEventListener(JD2XXEventListener l) throws TooManyListenersException {
		if (listener != null) {
			throw new TooManyListenersException();
		}
		listener = l;
	}

	public void removeEventListener() {
		listener = null;
	}

	/** Mask 1 is the "character received" event. */
	public void notifyOnEvent(int mask, boolean enable) {
		if ((mask & 1) != 0) {
			notifyRxChar = enable;
		}
	}

	/**
	 * These line settings are ignored here. The D2XX driver programs them into the chip.
	 */
	public void setBaudRate(int baudRate) throws IOException {
	}

	public void setDataCharacteristics(int wordLength, int stopBits, int parity) throws IOException {
	}

	public void setFlowControl(int flowControl, int xon, int xoff) throws IOException {
	}

	public void setTimeouts(int readTimeout, int writeTimeout) throws IOException {
	}

	public void setBitMode(int mask, int mode) throws IOException {
		bitMode = mask;
	}

	public int getBitMode() throws IOException {
		return bitMode;
	}
}
