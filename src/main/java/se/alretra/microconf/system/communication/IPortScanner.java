/*
 * Finds a serial port holding the device, either blocking and returning a connection or reporting
 * port names to a listener.
 */
package se.alretra.microconf.system.communication;

public interface IPortScanner {

    /**
     * Scan serial ports to find ALRETRA device.
     */
    void asyncScanPort(Listener listener);

    ISerialCommunication scanPort();

    public void cancel();

    ISerialCommunication getDevice(String portName);


    interface Listener {
        void onDeviceFound(String serialport);
        void onComplete();
    }

}
