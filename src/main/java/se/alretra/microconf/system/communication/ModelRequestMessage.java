package se.alretra.microconf.system.communication;

/**
 * This message is send to a module to get all parameters values
 */
public class ModelRequestMessage extends AbstractMessage {

	private final int serialNumber; 
	 
	public ModelRequestMessage(int serialNumber) {
		super(false, 0, 5000, false);
		this.serialNumber = serialNumber;
	}

	@Override
	public boolean isAck(String data) {
		return false;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	/**
	 * Frame is '*' with the serial number; with no colon, unlike the connect messages.
	 */
	@Override
	public String getData() { 
		return "*" + serialNumber;
	}

}
