/*
 * Serial link over an FTDI device through the JD2XX native binding. connect opens a device by its
 * index, registers this object for device events and starts a SerialReader thread. jd2xxEvent
 * assembles incoming bytes into lines in buffer and queues them, and SerialReader hands each
 * queued line to sendEvent and debugData. Writes go through a JD2XXOutputStream given to
 * createWriter. internalClose clears the connected flag before interrupting the reader so that its
 * loop ends.
 */
package se.alretra.microconf.system.communication.serial;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TooManyListenersException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jd2xx.JD2XX;
import jd2xx.JD2XXEvent;
import jd2xx.JD2XXEventListener;
import jd2xx.JD2XXOutputStream;

import se.alretra.microconf.system.communication.AbstractSerialCommunication;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.log.MicroLogger;

public final class J2dxxSerialCommunication extends AbstractSerialCommunication implements JD2XXEventListener {
    JD2XXOutputStream out;
    JD2XX jd;
    

    /**
     * One slot is kept unused by jd2xxEvent, so a line holds at most 99 characters.
     */
    private final int BUFFER_SIZE = 100;
    char[] buffer;
    /**
     * Next free slot in buffer; advanced only by jd2xxEvent and reset on connect and after each
     * line ends.
     */
    int tail;
    /**
     * Carries complete lines from the device event callback to the SerialReader thread.
     */
    private final LinkedBlockingQueue<String> receiveQueue = new LinkedBlockingQueue<String>();

    public J2dxxSerialCommunication() {

        super();
        jd = new JD2XX();
        buffer = new char[BUFFER_SIZE];
    }

    @Override
    public boolean connect(String portName) {
        // lock comes from the superclass; connecting under it keeps the flag, reader and writer
        // set up together.
        synchronized (lock) {
            setConnected(false);
            try {
                jd.removeEventListener();
                // portName is a device index string such as "0", as produced by getFtdiPorts; a
                // non-numeric name throws and is caught below, leaving the connection false.
                jd.open(Integer.parseInt(portName));
                jd.setBaudRate(38400);
                jd.setDataCharacteristics(8, 0, 0);
                jd.setFlowControl(0, 0, 0);
                jd.setTimeouts(1000, 1000);
                try {
                    jd.addEventListener(this);
                    jd.notifyOnEvent(1, true);
                } catch (TooManyListenersException e) {
                    // The connected flag is still false here, so this returns false.
                    return isConnected();
                }
                setPortName(portName);
                setConnected(true);

                // Drops any partial line left over from an earlier connection.
                tail = 0;
                reader = new SerialReader();
                reader.start();

                out = new JD2XXOutputStream(jd);

                createWriter(out);

            } catch (Exception e) {
            	MicroLogger.getLogger().info("J2dxxSerialCommunication connect: " + e.getCause());
            }
            return isConnected();
        }
    }

    @Override
    public void internalClose(BufferedReader in, OutputStream out) {
        System.out.println("closing " + getPortName());
        // A second close returns here, so closing twice does nothing more.
        if (!isConnected()){
        	return;
        }
        try {

            // Must come before interrupt: the reader loop rechecks isConnected after being woken,
            // so clearing it first makes the thread exit.
            setConnected(false);
            reader.interrupt();
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }

            this.out.close();
            jd.purge(1);
            jd.purge(2);
            jd.close();
            System.out.println(getPortName() + " closed");
        } catch (Exception e) { 
        	MicroLogger.getLogger().exception(e);
        }
    }

    @Override
    public void jd2xxEvent(JD2XXEvent event) {
        JD2XX jo;
        jo = (JD2XX) event.getSource();
        try {
            // Reads one byte at a time while the device reports queued bytes. For input "OK\r\n"
            // the CR is skipped and the LF queues "OK". Bytes past the 99th in a line are dropped
            // until the next LF.
            while (jo.getQueueStatus() > 0) {
                int result = jo.read(1)[0];
                if (result == 0x0D) {
                    continue;
                } else if (result == 0x0A) {

                    receiveQueue.add(String.copyValueOf(buffer, 0, tail));
                    tail = 0;

                } else {
                    if (tail < buffer.length - 1) {
                        buffer[tail] = (char) result;
                        tail++;

                    }

                }
            }
        } catch (IOException e) {
        	MicroLogger.getLogger().exception(e);
        }
    }

    class SerialReader extends Thread {

        @Override
        public void run() {
            String s = null;
            while (isConnected()) {
                try {
                    // Waits for a line with a timeout of Integer.MAX_VALUE hours; an interrupt is
                    // swallowed and the loop condition decides whether to continue.
                    s = receiveQueue.poll(Integer.MAX_VALUE, TimeUnit.HOURS);
                    sendEvent(s);
					debugData(s);
                } catch (InterruptedException e) {
                }
            }
            MicroLogger.getLogger().info("SerialReader exit");
        }
    }

    /**
     * Returns one entry per device listed by serial number, given as its index: two devices give
     * ["0", "1"]. Returns null rather than an empty list when the native library cannot be loaded,
     * no device is present or anything throws.
     */
    public static ArrayList<String> getFtdiPorts() {
		try {
			int i;

			ArrayList<String> ports = new ArrayList<String>();
			JD2XX jd = null;

			try {
				jd = new JD2XX();
			} catch (UnsatisfiedLinkError e) {
				MicroLogger.getLogger().info(e.getMessage());
				return null;
			}
			Object[] devs = null;
			devs = jd.listDevicesBySerialNumber();
			if (devs.length == 0) {
				return null;
			}
			for (i = 0; i < devs.length; i++) {
				ports.add("" + i);
			}

			jd = null;
			return ports;
		} catch (Exception e) {
			MicroLogger.getLogger().info("scan usb ports... getFtdiPorts  (Port not ready): " + e.getCause());
			e.printStackTrace();
			return null;

		}
	}

	@Override
	public ConnectionType getType() {
		return ConnectionType.USB;
	}

}
