/*
 * Declares the operations the rest of the program uses to talk to the device. It covers connecting
 * and disconnecting, sending commands, raw text and SDOs, subscribing to values, forwarding
 * received raw lines to IRawDataListener objects, and running the bootloader on modules from hex
 * streams. The connect(listener) method returns nothing, so the outcome reaches the caller later
 * through IConnectionStateListener callbacks. RemoteModelCommunication delivers those callbacks
 * from its own threads.
 */
package se.alretra.microconf.system.communication2;

import java.beans.PropertyChangeListener;
import java.io.InputStream;

import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.util.event.IListener;

public interface ICommunication {

    void connect(IConnectionStateListener listener);

    void connect(String adapterName);

    void disconnect();
    
    boolean isConnected();

    boolean isRemoteConnected();
    
    void registerForValue(int index);

    void unregisterAllValues();

    void setModel(IModel model);

    void sendCommand(int index, int value);

    void sendRemoteCommand(int index, Object value);

    void sendRawData(String s);

    void sendSdo(Sdo sdo);

    void addRawDataListener(IRawDataListener listener);

    void removeRawDataListener(IRawDataListener listener);

    /**
     * The three boolean-free listeners and streams are passed straight through, and the boolean
     * result reports whether the boot run happened; RemoteModelCommunication always returns false
     * here.
     */
    boolean runBootloader(IListener cabinModuleListener,IListener tiltrotorModuleListener,boolean bootTiltrotatorModule,boolean bootCabinModule,java.io.InputStream masterhex,java.io.InputStream slavehex,java.io.InputStream tiltrotorhex);

    boolean isBootloaderModeActive();

    boolean disconnectApplicationModel();

    void connectApplicationModel(IConnectionStateListener tmpListener);

    void cancelBluetoothScan();

    void cancelUsbScan();

    void askParameter(int index);
    
    ConnectionType getConnectionType();

    boolean runBootloader(IListener tiltrotorModuleListener, InputStream tiltrotorhexPath, int nodeNumber);

    void addListenerToCommunicationHandler(PropertyChangeListener listener);

}
