/*
 * Contract for an outgoing message that also listens to incoming data, so it can recognise its own
 * ack or nack. It also carries its retry count, timeout, checksum flag and ack listeners.
 */
package se.alretra.microconf.system.communication;

import se.alretra.microconf.system.util.event.IListener;

public interface IMessage extends IListener {

    public enum MessageState {

        TIMEOUT,
        ACKED,
        NACKED,
        IDLE
    }

    public MessageState waitForResponce(Thread thread);

    public int getTimeToLive();

    public String getData();

    public boolean getChecksumEnabled();

    public boolean isAck(String data);

    public boolean isNack(String data);

    public boolean needsAck();

    public void addMessageAckedListener(IListener listener);

    public void removeMessageAckedListener(IListener listener);

    public boolean hasAckListener();

    public int getTimeout();
}
