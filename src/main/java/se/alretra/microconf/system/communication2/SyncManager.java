/*
 * Keeps a remote peer and the local model in step over a socket, with a handshake driven by
 * incoming strings. connect opens the socket on a background thread and sends a connect request.
 * Replies arrive in eventOccured: "*" triggers onConnected, the caller's sendModel sends the model
 * and resends it every second, and "#" sets isComplete. Setting isComplete starts a heartbeat
 * watchdog and a value-flush loop. After that, handleMessage applies peer messages to the model or
 * forwards them to the system link and GUI controllers, while model listener callbacks push local
 * changes out. The flags, comm and model are shared across these threads without locking; only
 * valueBuffer access is synchronized.
 */
package se.alretra.microconf.system.communication2;

import java.io.IOException;
import java.util.logging.Logger;

import se.alretra.microconf.gui.machine.eml.AgwController;
import se.alretra.microconf.gui.machine.eps.controller.EpsController;
import se.alretra.microconf.gui.qsafe.viewandcontroller.NodeInfoQscCtrl;
import se.alretra.microconf.system.communication.AlarmMessage;
import se.alretra.microconf.system.communication.ConnectRequestMessage;
import se.alretra.microconf.system.communication.DataParser;
import se.alretra.microconf.system.communication.ModelMessage;
import se.alretra.microconf.system.communication.ParameterMessage;
import se.alretra.microconf.system.communication.RemoteCommandMessage;
import se.alretra.microconf.system.communication.SdoMessage;
import se.alretra.microconf.system.communication.ToolParameterMessage;
import se.alretra.microconf.system.communication.ValueMessage;
import se.alretra.microconf.system.communication.socket.SocketSerialCommunication;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ISdoChangedListener;
import se.alretra.microconf.system.model.IToolParameterChangedListener;
import se.alretra.microconf.system.model.RemoteCommandBroadcaster;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.util.event.IListener;
import se.alretra.microconf.system.util.log.MicroLogger;

/**
 * The <code>SyncManager</code> keeps a remote peer in sync with the local
 * model over a socket connection.
 *
 */
public class SyncManager implements IListener, IModelListener,
		ISdoChangedListener, IToolParameterChangedListener {

	/**
	 * In milliseconds; the heartbeat thread checks once per second, so a silent peer is reported
	 * between about 15 and 16 seconds after the last data.
	 */
	private static final long HEARTBEAT_TIMEOUT = 15000;
	private static final MicroLogger log = MicroLogger.getLogger();

	/**
	 * Several of its callbacks are invoked on freshly started threads, not on the caller's thread.
	 */
	private final ISyncListener listener;

	/**
	 * Null before connect finishes and after cancel, which is why several senders test it first.
	 */
	private SocketSerialCommunication comm;
	private final ICommunication systemComm;
	private IModel model;
	/**
	 * Raised while a parameter from the peer is applied, so parameterChanged does not send it
	 * back.
	 */
	private boolean blockParameterWriting;
	/**
	 * True from the model ACK until cancel or a "0" reset; the heartbeat and value-flush loops run
	 * only while it holds.
	 */
	private boolean isComplete;
	/**
	 * Makes sendModel act at most once per handshake; connect, cancel and a "0" reset clear it.
	 */
	private boolean modelSent;
	/**
	 * Remaining number of full dumps of all values; connect sets it to 10.
	 */
	private int valuesSentOnInitCounter;

	private Thread heartbeatThread;
	/**
	 * Set when the ACK arrives and on every handled message; the heartbeat compares it to the
	 * clock.
	 */
	private long lastDataReceived;

	/**
	 * One slot per value index 0 to 80; -1 means nothing pending. Java fills new slots with 0,
	 * which counts as pending.
	 */
	private final int[] valueBuffer;
	private final EpsController epsController;
	private final AgwController agwController;
	private final NodeInfoQscCtrl qcmController;
	
	/**
	 * Creates a new sync manager.
	 *
	 * @param sysCom
	 *            the local system communication
	 * @param syncListener
	 *            the listener notified about the sync state
	 * @param epsCtrl
	 *            the EPS controller
	 * @param agwCtrl
	 *            the AGW controller
	 * @param qcmCtrl
	 *            the QCM controller
	 */
	public SyncManager(ICommunication sysCom, ISyncListener syncListener, EpsController epsCtrl, AgwController agwCtrl, NodeInfoQscCtrl qcmCtrl) {
		listener = syncListener;
		systemComm = sysCom;
		
		// Size 81 matches the index range 0 to 80 used by the full value dumps.
		valueBuffer = new int[81];
		epsController = epsCtrl;
		agwController = agwCtrl;
		qcmController = qcmCtrl;
		
	}

	/**
	 * Connect to the command server in a background thread.
	 * 
	 * @param serial
	 *            the serial number
	 * @param pin
	 *            the pin code
	 */
	public void connect(final int serial, final String pin) {
		// Connecting happens off the caller's thread, so outcomes are reported only through
		// listener callbacks.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Clears the previous session's flags so the new handshake sends the model again.
				isComplete = false;
				modelSent = false;
				valuesSentOnInitCounter = 10;
				try {
					comm = new SocketSerialCommunication(pin);
					if (comm.connect("sync.example:9090")) {
						// Replies are routed to eventOccured only after the socket has connected.
						comm.addListener(SyncManager.this);
						comm.write(new ConnectRequestMessage(serial, pin));
						log.info("[REMOTE] ConnectRequest message sent");
					} else {
						// A false return from connect is reported the same way as an IOException.
						listener.onFailed(ISyncListener.FailReason.NONETWORK);
					}
				} catch (IOException e) {
					listener.onFailed(ISyncListener.FailReason.NONETWORK);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Stops the heartbeat, closes the socket and detaches from the model. Clearing isComplete also
	 * ends the value-flush loop and the model-resend loop.
	 */
	public void cancel() {
		if (heartbeatThread != null) {
			heartbeatThread.interrupt();
			heartbeatThread = null;
		}
		if (comm != null) {
			comm.close();
			isComplete = false;
			modelSent = false;
			comm = null;
		}
		if(this.model != null){
			model.removeListener(this);
			model = null;
		}
	}

	/**
	 * Send the specified model to the command server.
	 *
	 * @param sendModel
	 *            the model
	 */
	public void sendModel(final IModel sendModel) {
		// A repeated call in the same handshake returns at once, even with a different model.
		if (modelSent) {
			return;
		}
		try {
			modelSent = true;
			comm.write(new ModelMessage(sendModel));
			log.info("[REMOTE] Model message sent");

			this.model = sendModel;

			// From here on, local model changes reach the peer through the callbacks below.
			this.model.addListener(this);
			this.model.addSdoListener(this);
			this.model.addToolParameterListener(this);

			// Resend the model every second until it has been acknowledged
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Stops only when the ACK sets isComplete or cancel nulls comm. A failed write
					// reports NONETWORK but retries, and interrupts are ignored.
					boolean retry = true;
					while (retry) {
						try {
							Thread.sleep(1000);
							if (isComplete || comm == null) {
								retry = false;
							} else {
								comm.write(new ModelMessage(model));
								log.info("[REMOTE] Model message (re)sent");
							}
						} catch (IOException e) {
							listener.onFailed(ISyncListener.FailReason.NONETWORK);
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		} catch (IOException e) {
			listener.onFailed(ISyncListener.FailReason.NONETWORK);
		}
	}

	/**
	 * Does nothing when not connected.
	 */
	public void sendRemoteCommand(int index, Object value) {
			try {
				if(comm != null){
					comm.write(new RemoteCommandMessage(index, value));
				}
			} catch (IOException e) {
				listener.onFailed(ISyncListener.FailReason.NONETWORK);
			}
	}

	/**
	 * Event from the communication. Data sent from the server.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public void eventOccured(Object event) {
		// Every event is cast to String, so any other type throws ClassCastException.
		String msg = (String) event;
		System.out.println("SyncManager.eventOccured() " + event);
		// Error lines are checked before handshake state, so they reach the listener at any stage.
		if (msg.startsWith(("E:"))) {
			DataParser p = new DataParser(msg);
			listener.onError(p.getErrorCode());
		} else {
			// A leading "0" restarts the handshake and stops the heartbeat. The message then falls
			// through to the checks below with isComplete false.
			if(msg.startsWith("0")){
				log.info("[REMOTE] Resetting handshake for new client");
				isComplete = false;
				modelSent = false;
				if (heartbeatThread != null) {
					heartbeatThread.interrupt();
					heartbeatThread = null;
				}
			}
			// Before the ACK, only "*" and "#" are acted on; other messages are dropped.
			if (isComplete) {
				handleMessage(msg);
			} else if (msg.startsWith("*")) {
				log.info("[REMOTE] ConnectResponse received");
				// Listener callbacks run on their own threads, so a slow listener, or one that
				// calls sendModel, does not hold up this event handler.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						listener.onConnected();
					}
				}).start();
			} else if (msg.startsWith("#")) {
				log.info("[REMOTE] Model ACK received");
				// Set before the heartbeat and flush threads start, because both loop on it.
				isComplete = true;
				// Gives the heartbeat a full timeout window from the ACK.
				lastDataReceived = System.currentTimeMillis();

				new Thread(new Runnable() {
					
					@Override
					public void run() {
						listener.onInitialized();
					}
				}).start();
				
				heartbeatThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Ends when isComplete clears, on interrupt, or after reporting one
						// timeout.
						while (isComplete) {
							if (lastDataReceived + HEARTBEAT_TIMEOUT < System
									.currentTimeMillis()) {
								listener.onDisconnected();
								break;
							} else {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									break;
								}
							}
						}
					}
				});
				heartbeatThread.start();
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						valueBufferHandler();						
					}
				}).start();
			}
		}
	}

	

	/**
	 * Parse an SDO write message into SDO data.
	 * @param message the message string
	 */
	private SdoData createSdoData(String message){
	    // Hex layout read: chars 9–10 command byte, 11–14 main index (little-endian), 15–16
	    // subindex, then data bytes little-endian from char 17.
	    if (message.length() < 17) {
	        throw new IllegalArgumentException("SDO message too short");
	    }
	    // Bytes are swapped. For example, chars 11–14 "0020" give "20"+"00" = 0x2000 = 8192.
	    int mainIndex = Integer.parseInt(message.substring(13, 15)
                + message.substring(11, 13), 16);
        int subIndex = Integer.parseInt(message.substring(15, 17), 16);
        int command = Integer.parseInt(message.substring(9, 11), 16);
        int length;
        long value; 
        // The command byte selects the data length: 0x23 gives 4, 0x27 gives 3, 0x2B gives 2, 0x2F
        // gives 1. Any other byte is rejected.
        switch (command){
            case 0x23: length = 4; break;
            case 0x27: length = 3; break;
            case 0x2B: length = 2; break;
            case 0x2F: length = 1; break;
            default: throw new IllegalArgumentException("SDO write only supports writing 1 to 4 bytes of data");
        }
        // Checks that all data characters are present before substring is called.
        if (message.length() < 17 + 2 * length) {
            throw new IllegalArgumentException("SDO message too short");
        }
        // The data bytes are read in reverse order. With length 2 and "3412" at chars 17–20, the
        // result is "12"+"34" = 0x1234 = 4660.
        switch (length){
            case 1: value = Long.parseLong(message.substring(17, 19), 16); break;
            case 2: value = Long.parseLong(message.substring(19, 21)
                    + message.substring(17, 19), 16); break;
            case 3: value = Long.parseLong(message.substring(21, 23)
                    + message.substring(19, 21)
                    + message.substring(17, 19), 16); break;
            case 4: value = Long.parseLong(message.substring(23, 25)
                    + message.substring(21, 23)
                    + message.substring(19, 21)
                    + message.substring(17, 19), 16); break;
            default: throw new IllegalArgumentException("SDO write only supports writing 1 to 4 bytes of data");
        }
        return new SdoData(0, mainIndex, subIndex, length, "", value, true);
	}
	/**
	 * Any handled message refreshes the heartbeat, so ordinary traffic keeps the link alive.
	 */
	private void handleMessage(String msg) {
		lastDataReceived = System.currentTimeMillis();
		System.out.println("SyncManager.handleMessage() " + msg);
		DataParser parser = new DataParser(msg);
		if (parser.isSetParameterResponse()) {
			// Suppresses the echo of this peer-originated change through parameterChanged.
			blockParameterWriting = true;
			model.setParameter(parser.getIndex(), parser.getValue(), false,
					this);
			blockParameterWriting = false;
		} else if (parser.isValueResponse()) {
			model.setValue(parser.getIndex(), parser.getValue());
		} else if (parser.isCommandResponse()) {
			// Index 10 asks the system to register for the given value, and index 0 is ignored.
			// Every other index is forwarded as a command.
			if (parser.getIndex() == 10) {
				systemComm.registerForValue(parser.getValue());
			} else if(parser.getIndex() != 0){
				systemComm.sendCommand(parser.getIndex(), parser.getValue());
			}
		} else if (parser.isSdoMessage()) {
		    // The raw message goes to the system before GUI parsing, so a parse failure does not
		    // stop it being forwarded.
		    systemComm.sendRawData(msg);
		    try{
    			// Chars 5–7 hold the COB-ID. Shorter messages get an empty string and fall to the
    			// default branch.
    			String cobId = msg.length() >= 8 ? msg.substring(5, 8) : "";
    			switch (cobId) {
                case "60C":
                    epsController.updateGui(createSdoData(msg));
                    break;
                case "67E":
                    epsController.updateGui(createSdoData(msg));
                    agwController.updateGui(createSdoData(msg));
                    epsController.updateGui(createSdoData(msg));
                    agwController.updateGui(createSdoData(msg));
                    break;
                case "61B":
                    agwController.updateGui(createSdoData(msg));
                    break;
                case "620":
                    epsController.updateGui(createSdoData(msg));
                    agwController.updateGui(createSdoData(msg));
                    break;
                case "60F":
                    qcmController.updateGui(createSdoData(msg));
                    break;
                            
                default:
                    break;
                }
		    } catch (IllegalArgumentException e){
		        Logger log = MicroLogger.getLogger();
                log.throwing("SyncManager", "eventOccured", e);
		    }
		} else if (parser.isRemoteCommand()) {
			handleRemoteCommand(parser.getRemoteCommandIndex(), parser.getRemoteCommandValue());
		} else if (parser.isError()) {
			listener.onError(parser.getErrorCode());
		} else if (parser.getAlarm() != null) {
			model.addAlarm(parser.getAlarm());
		} else if(parser.isSetToolParameterMessage()){
			System.out.println("SyncManager.handleMessage() " + parser.getValue());
			// The low byte of the index is the tool index and the high byte is the parameter
			// index. For example, 0x0305 gives tool 5, parameter 3.
			model.setToolParameter(parser.getIndex() & 0xff, (parser.getIndex() & 0xff00) >> 8, parser.getValue());
		}
	}
	
	/**
	 * The first 10 passes, 500 ms apart, write all 81 current model values and then flush the
	 * buffer. After that the interval is 200 ms and only buffered changes go out.
	 */
	private void valueBufferHandler(){
		long interval = 500;
		while(isComplete){
			if(valuesSentOnInitCounter > 0){
				valuesSentOnInitCounter--;
				try {
					for(int i = 0; i < 81; i++){
						comm.write(new ValueMessage(i, model.getValue(i)));
					}
				} catch (IOException e) {
					listener.onFailed(ISyncListener.FailReason.NONETWORK);
				}
			} else {
				interval = 200;
			}
			
			sendValueBuffer();
			
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop ends when isComplete clears.
				MicroLogger.getLogger().exception(e);
			}
		}		
	}
	
	/**
	 * Parameter changed. Send the parameter changed message.
	 *
	 * @param index
	 *            the index
	 * @param value
	 *            the value
	 */
	@Override
	public void parameterChanged(int index, int value) {
		// Skipped while handleMessage is applying a parameter from the peer.
		if (!blockParameterWriting) {
			try {
				comm.write(new ParameterMessage(false, 0, 3000, index, value,
						false));
				System.out.println("SyncManager.parameterChanged()-------------------------------------------");
			} catch (IOException e) {
				listener.onFailed(ISyncListener.FailReason.NONETWORK);
			}
		}
	}

	@Override
	public void toolParameterChanged(int toolIndex, int parameterIndex, int value) {
		if (comm != null) {
			try {
				comm.write(new ToolParameterMessage(false, 0, 3000, toolIndex, parameterIndex, value, false));
			} catch (IOException e) {
				listener.onFailed(ISyncListener.FailReason.NONETWORK);
			}
		}
	}
	
	@Override
	public void registerModel(IModel model) {

	}


	/**
	 * Value changed. Buffers the value until it is sent.
	 *
	 * @param index
	 *            the index
	 * @param value
	 *            the value
	 */
	@Override
	synchronized public void valueChanged(int index, int value) {
		// The index must be 0 to 80, or the array write throws. Locking shared with
		// sendValueBuffer keeps a change from slipping between a write and the slot reset.
		valueBuffer[index] = value;
	}
	
	synchronized private void sendValueBuffer() {
		boolean status = true;
		
		// Stops at the first failed write, so the failed slot and later slots stay pending for the
		// next pass.
		for(int i = 0; i < valueBuffer.length && status; i++){
			if(valueBuffer[i] >= 0){
				try {
					comm.write(new ValueMessage(i, valueBuffer[i]));
					// A slot is cleared only after its write succeeds.
					valueBuffer[i] = -1;
				} catch (IOException e) {
					listener.onFailed(ISyncListener.FailReason.NONETWORK);
					status = false;
				}
			}
		}
	}

	/**
	 * Alarm changed. Send the alarm message.
	 *
	 * @param alarm
	 *            the alarm
	 */
	@Override
	public void alarmChanged(Alarm alarm) {
		// Alarms are written immediately rather than buffered.
		try {
			comm.write(new AlarmMessage(alarm));
		} catch (IOException e) {
			listener.onFailed(ISyncListener.FailReason.NONETWORK);
		}
	}

	@Override
	public void sdoChanged(Sdo sdo) {
		try {
			if(comm != null){
				// The SDO's text form is the message payload.
				comm.write(new SdoMessage(false, 0, 0, sdo.toString(), null, 0, false));
			}
		} catch (IOException e) {
			listener.onFailed(ISyncListener.FailReason.NONETWORK);
		}
	}

	private void handleRemoteCommand(int index, Object value){
		// Remote commands from the peer go to the broadcaster, not to the model.
		RemoteCommandBroadcaster.reportCommand(index, value);
	}
}
