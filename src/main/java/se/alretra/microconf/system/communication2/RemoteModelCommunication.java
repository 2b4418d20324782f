/*
 * Connects to a device through a socket and mirrors its parameter model locally. connect writes a
 * connect message on a worker thread, then resends a model request every second until eventOccured
 * sees an error or the first "#" model message. That message is parsed on another thread into a
 * fresh IModel and acknowledged. The socket is then wrapped in an RxTxCommunicationHandler,
 * incoming data is routed into the model, local model changes are sent back, and a keep-alive
 * thread starts. The send methods do nothing until that handler exists. The flags isComplete,
 * isRemoteConnected, dataSent and blockParameterWriting are shared between these threads and
 * coordinate them.
 */
package se.alretra.microconf.system.communication2;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import se.alretra.microconf.ParameterFileException;
import se.alretra.microconf.system.communication.AbstractMessage;
import se.alretra.microconf.system.communication.CommandMessage;
import se.alretra.microconf.system.communication.ConnectRespondMessage;
import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.communication.IUpdateEventListener;
import se.alretra.microconf.system.communication.ModelMessage;
import se.alretra.microconf.system.communication.ModelRequestMessage;
import se.alretra.microconf.system.communication.ParameterMessage;
import se.alretra.microconf.system.communication.RawDataAdapter;
import se.alretra.microconf.system.communication.RemoteCommandMessage;
import se.alretra.microconf.system.communication.RxTxCommunicationHandler;
import se.alretra.microconf.system.communication.ToolParameterMessage;
import se.alretra.microconf.system.communication.socket.SocketSerialCommunication;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.ConnectionType;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.IToolParameterChangedListener;
import se.alretra.microconf.system.model.ModelFactory;
import se.alretra.microconf.system.model.RemoteCommandBroadcaster;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

public class RemoteModelCommunication implements ICommunication, IListener, IModelListener, IToolParameterChangedListener {

    /**
     * Milliseconds the keep-alive thread sleeps between checks of dataSent.
     */
    private static final long HEARTBEAT_INTERVAL = 3000;
    private static final MicroLogger log = MicroLogger.getLogger();
    
    private IConnectionStateListener connectionStateListener;
    private RxTxCommunicationHandler communicationHandler;
    private SocketSerialCommunication socketComm;
    /**
     * Receives only lines that the handler's raw listener does not recognise as remote commands or
     * errors.
     */
    private final List<IRawDataListener> rawDataListeners = new ArrayList<IRawDataListener>();
    private final IRemoteListener remoteListener;
    private IModel model;
    /**
     * Set true once the connect message is written. Set false by disconnect, handleError and
     * connection loss. The keep-alive loop runs only while it is true.
     */
    private boolean isRemoteConnected;
    /**
     * True while incoming data or initDone is writing into the model, so parameterChanged and
     * toolParameterChanged do not send those same values back to the device.
     */
    private boolean blockParameterWriting;
    private final int serialNumber;
    private final String pinCode;
    private final String userName;
    private final String password;
    /**
     * Set when an error or the first model message arrives. This stops the model request retry
     * loop, and any later "#" message is ignored.
     */
    private boolean isComplete;
    /**
     * Set by the outgoing send paths; the keep-alive thread clears it each cycle and sends its own
     * command only if it is still false after the sleep.
     */
    private boolean dataSent;


    /**
     * Only stores the credentials and listener; no connection is made until connect is called.
     */
    public RemoteModelCommunication(int serial, String pin, String user, String pwd, IRemoteListener listener) {
        serialNumber = serial;
        pinCode = pin;
        userName = user;
        password = pwd;
        remoteListener = listener;
    }

    /**
     * Resets the flags and does all network work on a new thread, so it returns at once; success
     * or failure reaches the listener from that thread.
     */
    public void connect(IConnectionStateListener listener) {
        isComplete = false;
        isRemoteConnected = false;
        connectionStateListener = listener;
        new Thread(new Runnable() {

            public void run() {
                socketComm = new SocketSerialCommunication(pinCode);
                if (socketComm.connect("remote.host.example:9091")) {
                    socketComm.addListener(RemoteModelCommunication.this);
                    System.out.println("RemoteModelCommunication to port: 9091");
                    try {
                        // The connect message goes out first; if writing it throws, the catch
                        // below detaches this object from the socket and reports connectionFailed.
                        socketComm.write(new ConnectRespondMessage(serialNumber, pinCode, userName, password));
                        log.info("[REMOTE] ConnectResponse message sent");
                        isRemoteConnected = true;
                        connectionStateListener.connectionEstablished(false, true);
                        // Up to 30 attempts one second apart, about 30 seconds in all. The loop
                        // leaves early once isComplete is set by eventOccured or socketComm is
                        // cleared by disconnect. Exceptions are swallowed, so a failed write just
                        // uses up one attempt.
                        int retries = 30;
                        while (retries-- > 0) {
                            try {
                                Thread.sleep(1000);
                                if (!isComplete && socketComm != null) {
                                    socketComm.write(new ModelRequestMessage(serialNumber));
                                    log.info("[REMOTE] ModelRequest message (re)sent");
                                } else {
                                    break;
                                }
                            } catch (InterruptedException ex) {
                            } catch (IOException e) {
                            }
                        }
                    } catch (IOException e) {
                        socketComm.removeListener(RemoteModelCommunication.this);
                        socketComm = null;
                        listener.connectionFailed();
                    }
                } else {
                    // The socket could not be opened, so no listener was attached and only the
                    // failure is reported.
                    socketComm = null;
                    connectionStateListener.connectionFailed();
                }
            }
        }).start();
    }

    public void connect(String adapterName) {
    }

    /**
     * Removes this object from the model first, so later model changes are not sent. Clearing
     * isRemoteConnected ends the keep-alive loop. The handler, when present, is closed instead of
     * the socket it wraps; clearing socketComm also stops the request and acknowledgement resend
     * loops.
     */
    public void disconnect() {
        if (model != null) {
            model.removeListener(this);
            model = null;
        }
        isComplete = false;
        isRemoteConnected = false;
        if (communicationHandler != null) {
            communicationHandler.closeConnection();
            communicationHandler = null;
        } else if (socketComm != null) {
            socketComm.close();
            socketComm = null;
        }
    }
    
    public boolean isConnected() {
        return false;
    }

    public boolean isRemoteConnected() {
        return isRemoteConnected;
    }

    /**
     * Like the other send methods, it is silently dropped until the model message has been
     * processed and communicationHandler created; each send also sets dataSent so the keep-alive
     * stays quiet.
     */
    public void registerForValue(int index) {
        if (communicationHandler != null) {
            dataSent = true;
            communicationHandler.sendMessage(new CommandMessage(false, 0, 1000, 10, index, false));
        }
    }

    public void unregisterAllValues() {
        if (communicationHandler != null) {
            dataSent = true;
            communicationHandler.sendMessage(new CommandMessage(false, 0, 1000, 13, 1, false));
        }
    }

    public void setModel(IModel model) {
    }

    public void sendCommand(int index, int value) {
        if (communicationHandler != null) {
            dataSent = true;
            communicationHandler.sendMessage(new CommandMessage(false, 0, 1000, index, value, false));
        }
    }

    public void sendRemoteCommand(int index, Object value) {
        if (communicationHandler != null) {
            dataSent = true;
            communicationHandler.sendMessage(new RemoteCommandMessage(index, value));
        }
    }

    /**
     * Wraps the text in an anonymous message whose getData returns it unchanged and whose isAck
     * and isNack always return false.
     */
    public void sendRawData(final String s) {
        if (communicationHandler == null) {
            return;
        }
        dataSent = true;
        communicationHandler.sendMessage(new AbstractMessage(false, 0, 0, false) {
            
            @Override
            public boolean isNack(String data) {
                return false;
            }

            @Override
            public boolean isAck(String data) {
                return false;
            }

            @Override
            public String getData() {
                return s;
            }
        });
    }
    
    /**
     * The SDO's toString form is what goes on the wire.
     */
    public void sendSdo(Sdo sdo) {
        sendRawData(sdo.toString() );
    }

    public void addRawDataListener(IRawDataListener listener) {
        rawDataListeners.add(listener);
    }

    public void removeRawDataListener(IRawDataListener listener) {
        rawDataListeners.remove(listener);
    }

    /**
     * Runs on whichever thread the handler delivers data on, calling listeners in the order they
     * were added.
     */
    private void sendRawDataEvent(String line) {
        for (IRawDataListener rawDataListener : rawDataListeners) {
            rawDataListener.reportRawDataLine(line);
        }
    }

    public boolean runBootloader(IListener cabinModuleListener,IListener tiltrotorModuleListener,boolean bootTiltrotatorModule,boolean bootCabinModule,java.io.InputStream masterhex,java.io.InputStream slavehex,java.io.InputStream tiltrotorhex) {
        return false;
    }

    public boolean isBootloaderModeActive() {
        return false;
    }

    public boolean disconnectApplicationModel() {
        return false;
    }

    public void connectApplicationModel(IConnectionStateListener tmpListener) {
    }

    public void cancelBluetoothScan() {
    }

    public void cancelUsbScan() {
    }

    /**
     * Receives text from the socket listener. A message starting with "E:" is treated as an error,
     * and the first one starting with "#" is the model. Anything else is ignored here, because
     * ongoing traffic is handled by the handler's listeners set up below.
     */
    public void eventOccured(Object event) {
        // Handles error messages and the initial model message from the socket
        final String msg = (String) event;
        if (msg.startsWith("E:")) {
            DataParser p = new DataParser(msg);
            handleError(p.getErrorCode());
            // Marking complete also ends the model request loop in connect.
            isComplete = true;
        } else if (msg.startsWith("#") && !isComplete) {
            /*
                First message recieved, initialize protocol-level and parameter-level communication
             */
            log.info("[REMOTE] Model message received");
            isComplete = true;
            new Thread(new Runnable() {

                public void run() {
                    try {
                        // A bare "#" carries no model, so the connection is reported as failed.
                        if (msg.length() <= 1) {
                            connectionStateListener.connectionFailed();
                            return;
                        }
                        // The text after "#" is read as a JSON object; the first nextToken
                        // consumes START_OBJECT, then each pass reads a field name and advances to
                        // its value. Only the "model" field is used: getBinaryValue decodes its
                        // base64 text into the bytes loaded below.
                        JsonParser p = new JsonFactory().createJsonParser(msg.substring(1));
                        p.nextToken();
                        while (p.nextToken() != JsonToken.END_OBJECT) {
                            String name = p.getCurrentName();
                            p.nextToken();
                            if ("model".equals(name)) {
                                InputStream is = new ByteArrayInputStream(p.getBinaryValue());
                                try {
                                    // A new model is built for each connection and registered so
                                    // its parameter and tool parameter changes are sent to the
                                    // device.
                                    model = ModelFactory.createModel();
                                    model.loadFrom(is, false, true);
                                    model.addListener(RemoteModelCommunication.this);
                                    model.addToolParameterListener(RemoteModelCommunication.this);
                                } catch (ParameterFileException e) {
                                    connectionStateListener.connectionFailed();
                                    return;
                                }
                                is.close();
                            }
                        }
                        p.close();
                        // Acknowledges the model, then a thread resends the acknowledgement every
                        // second. The counter stops it after five resends (it returns when the
                        // count reaches 5), or earlier if socketComm is cleared.
                        socketComm.write(new ModelMessage(null));
                        log.info("[REMOTE] Model ACK sent");
                        new Thread(new Runnable() {

                            public void run() {
                                int stupidCount = 0;
                                while (true) {
                                    try {
                                        Thread.sleep(1000);
                                        if (socketComm == null || stupidCount++ >= 5) {
                                            return;
                                        }
                                        socketComm.write(new ModelMessage(null));
                                        log.info("[REMOTE] Model ACK (re)sent");
                                    } catch (InterruptedException ex) {
                                    } catch (ParameterFileException ex) {
                                    } catch (IOException ex) {
                                    }
                                }
                            }
                        }).start();

                        // The handler's own heartbeat is turned off; the keep-alive thread further
                        // down supplies traffic instead.
                        communicationHandler = new RxTxCommunicationHandler(socketComm);
                        communicationHandler.setHeartbeatEnabled(false);
                        // On connection loss the handler is closed and isRemoteConnected cleared,
                        // which also ends the keep-alive loop, before the listener hears error
                        // code 8.
                        communicationHandler.addConnectionLostEventListener(new IListener() {

                            public void eventOccured(Object event) {
                                communicationHandler.closeConnection();
                                isRemoteConnected = false;
                                connectionStateListener.connectionLost(8);
                            }
                        });
                        // Remote commands are broadcast and errors end the connection; everything
                        // else goes to the raw data listeners.
                        communicationHandler.addRawDataListener(new IListener() {

                            public void eventOccured(Object event) {
                                String s = (String) event;
                                // Extract value pairs and pass them to the handler
                                DataParser parser = new DataParser(s);
                                if (parser.isRemoteCommand()) {
                                    handleRemoteCommand(parser.getRemoteCommandIndex(), parser.getRemoteCommandValue());
                                } else if (parser.isError()) {
                                    handleError(parser.getErrorCode());
                                } else {
                                    sendRawDataEvent(s);
                                }
                            }
                        });
                        // Incoming parameter and tool parameter updates are dropped while the
                        // handler reports it is busy sending parameters, which parameterChanged
                        // and toolParameterChanged set. blockParameterWriting is raised around
                        // each model write so the change is not sent back out.
                        new RawDataAdapter(communicationHandler, new IUpdateEventListener() {

                            public void parameterEventOccured(int index, int value) {
                                if (!communicationHandler.isBusySendingParams()) {
                                    blockParameterWriting = true;
                                    model.setParameter(index, value, false, RemoteModelCommunication.this);
                                    blockParameterWriting = false;
                                }
                            }

                            public void valueEventOccured(int index, int value) {
                                model.setValue(index, value);
                            }

                            public void alarmEventoccured(Alarm alarm) {
                                model.addAlarm(alarm);
                            }

                            public void toolParameterEventOccured(int toolIndex, int toolParameterIndex, int toolParameterValue) {
                                if (!communicationHandler.isBusySendingParams()) {
                                    blockParameterWriting = true;
                                    model.setToolParameter(toolIndex, toolParameterIndex, toolParameterValue);
                                    blockParameterWriting = false;
                                }
                            }

                            public void sdoEventOccured(Sdo sdo) {
                                model.setSdo(sdo);
                            }
                        });
                        // Parameter writes made by the listener during initDone are kept from
                        // being sent to the device.
                        blockParameterWriting = true;
                        remoteListener.initDone(model);
                        blockParameterWriting = false;
                        // Each cycle clears dataSent, sleeps 3000 ms, and sends remote command
                        // 9000 with value 1 only if nothing else was sent meanwhile. That send
                        // sets dataSent itself. The loop ends when isRemoteConnected is false at
                        // the next check.
                        new Thread(new Runnable() {
                            public void run() {
                                while (isRemoteConnected) {
                                    dataSent = false;
                                    try {
                                        Thread.sleep(HEARTBEAT_INTERVAL);
                                    } catch (InterruptedException ex) {
                                    }
                                    if (!dataSent) {
                                        sendRemoteCommand(9000, 1);
                                    }
                                }
                            }
                        }).start();
                        // Reported only after the handler, listeners, adapter and keep-alive are
                        // all in place.
                        connectionStateListener.connectionInitalized();
                    } catch (IOException e) {
                        connectionStateListener.connectionFailed();
                    }
                }
            }).start();
        }
    }

    /**
     * Model listener callback for local edits. It is skipped while blockParameterWriting is set.
     * Otherwise the handler is marked busy before the message goes out, so incoming parameter
     * updates are ignored meanwhile.
     */
    public void parameterChanged(int index, int value) {
        if (!blockParameterWriting) {
            dataSent = true;
            communicationHandler.setBusySendingParams();
            communicationHandler.sendMessage(new ParameterMessage(false, 0, 3000, index, value, false));
        }
    }

    public void valueChanged(int index, int value) {
    }

    /**
     * Same pattern as parameterChanged for tool parameters, with a handler null check.
     */
    public void toolParameterChanged(int toolIndex, int parameterIndex, int value) {
        if (communicationHandler != null && !blockParameterWriting) {
            communicationHandler.setBusySendingParams();
            communicationHandler.sendMessage(new ToolParameterMessage(false, 0, 3000, toolIndex, parameterIndex, value, false));
        }
    }

    public void alarmChanged(Alarm alarm) {
    }

    private void handleRemoteCommand(int index, Object value) {
        RemoteCommandBroadcaster.reportCommand(index, value);
    }

    /**
     * Clears isRemoteConnected to stop the keep-alive loop, reports the code, and closes the
     * handler if it exists or else the bare socket; the fields are not cleared here.
     */
    private void handleError(int errCode) {
        isRemoteConnected = false;
        connectionStateListener.connectionLost(errCode);
        if (communicationHandler != null) {
            communicationHandler.closeConnection();
        } else {
            socketComm.close();
        }
    }

    public void askParameter(int index) {
    }

    /**
     * USB is returned until the handler exists, i.e. before the model message has been processed.
     */
    public ConnectionType getConnectionType() {
        if (communicationHandler != null) {
            return communicationHandler.getConnectionType();
        } else {
            return ConnectionType.USB;
        }
    }

    public void registerModel(IModel model) {
    }

    public boolean runBootloader(IListener tiltrotorModuleListener, InputStream tiltrotorhexPath, int nodeNumber) {
        return false;
    }

    /**
     * The listener goes to the handler, which exists only after the model message has been
     * processed.
     */
    public void addListenerToCommunicationHandler(PropertyChangeListener listener) {
        communicationHandler.addPropertyChangeListener(listener);
    }

    /**
     * initDone is called once per connection with the loaded model, on the setup thread, before
     * connectionInitalized.
     */
    public interface IRemoteListener {

        public void initDone(IModel model);
    }
}
