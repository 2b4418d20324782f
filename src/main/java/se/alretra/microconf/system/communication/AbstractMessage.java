/*
 * Sends a text message and waits for the device to answer by sleeping for the timeout, ending the
 * sleep early when a matching ack or nack arrives. Incoming data reaches eventOccured, which uses
 * the subclass's isAck and isNack tests, records the outcome in status and interrupts the waiting
 * thread. If nothing interrupts the sleep, waitForResponce returns TIMEOUT. Ack listeners hear
 * only about acks.
 */
package se.alretra.microconf.system.communication;

import se.alretra.microconf.system.util.event.EventHandler;
import se.alretra.microconf.system.util.event.IListener;

public abstract class AbstractMessage implements IMessage {

    protected int numRetries;
    protected boolean needAck;
    protected int timeOut;
    protected MessageState status;
    protected boolean checksumEnabled;
    private final EventHandler ackedEventhandler = new EventHandler();
    private Thread sleepThread;

    public AbstractMessage(boolean ack, int retries, int timeout, boolean checksum) {
        this.needAck = ack;
        this.numRetries = retries;
        this.timeOut = timeout;
        this.status = MessageState.IDLE;
        this.checksumEnabled = checksum;
    }

    @Override
    public MessageState waitForResponce(Thread thread) {
        // Set before sleeping so that TIMEOUT is the result unless eventOccured overwrites it
        // during the sleep.
        status = MessageState.TIMEOUT;
        sleepThread = thread;
        try {
            // An interrupt from notifyThread ends the sleep early; the exception is swallowed
            // because status already holds the outcome.
            Thread.sleep(timeOut);
        } catch (InterruptedException e) {
        }
        return status;
    }

    @Override
    public int getTimeToLive() {
        // Post-decrement: returns the count, then lowers it, so retries 2 gives 2, 1, 0, -1 on
        // successive calls.
        return numRetries--;
    }

    private void notifyThread() {
        // Null until waitForResponce has stored a thread.
        if (sleepThread != null) {
            sleepThread.interrupt();
        }
    }

    /**
     * Handles acks from the MCU. If an incoming ack matches this message, the sleeping thread
     * will be interrupted.
     */
    @Override
    public void eventOccured(Object event) {

        if (!(event instanceof String)) {
            return;
        }

        String receivedData = (String) event;

        // Both tests run; if some data matched both, the later NACKED would win.
        if (isAck(receivedData)) {
            status = MessageState.ACKED;
            notifyThread();
            // Listeners receive the raw received string.
            ackedEventhandler.sendEvent(event);
        }

        if (isNack(receivedData)) {
            status = MessageState.NACKED;
            notifyThread();
        }
    }

    @Override
    public boolean getChecksumEnabled() {
        return checksumEnabled;
    }

    @Override
    public boolean needsAck() {
        return needAck;
    }

    @Override
    abstract public boolean isAck(String data);

    @Override
    abstract public boolean isNack(String data);

    @Override
    abstract public String getData();

    @Override
    public void addMessageAckedListener(IListener listener) {
        ackedEventhandler.addListener(listener);
    }

    @Override
    public void removeMessageAckedListener(IListener listener) {
        ackedEventhandler.removeListener(listener);
    }

    @Override
    public String toString() {
        return getData();
    }

    @Override
    public int getTimeout() {
        return timeOut;
    }

    @Override
    public boolean hasAckListener() {
        return ackedEventhandler.hasListener();
    }

}
