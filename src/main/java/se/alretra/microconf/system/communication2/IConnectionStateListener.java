/*
 * Callbacks through which a connection reports its progress: established, initialized, failed or
 * lost with an error code, plus device discovery and scan completion.
 */
package se.alretra.microconf.system.communication2;

public interface IConnectionStateListener {

    /**
     * RemoteModelCommunication calls this with false, true right after its connect message is
     * written, before the model has arrived.
     */
    void connectionEstablished(boolean cabinIsConnection, boolean remoteConnection);

    void connectionInitalized();

    void connectionFailed();

    void connectionLost(int errCode);

    void deviceFound(String pairedDeviceName);

    void listChoices();

    void discoveryComplete();

    void usbScanComplete();
    
    void autoBtConnectStarted();
}
