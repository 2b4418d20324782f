/*
 * Connection to the device over one port: messages are written out, and incoming raw data is
 * delivered to registered listeners until close.
 */
package se.alretra.microconf.system.communication;

import java.io.IOException;

import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.util.event.IListener;

public interface ISerialCommunication {

    public void write(IMessage m) throws IOException;

    public void addRawDataListener(IListener listener);

    public void removeRawDataListener(IListener listener);

    void close();

    public int getSerialNumber();

    String getPortName();

    boolean isConnected();

    ConnectionType getType();

}
