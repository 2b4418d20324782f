package se.alretra.microconf.system.communication;

/**
 * This message is send to check that the module is ready to
 * establish the key exchange process.
 */
public class ConnectRequestMessage extends AbstractMessage {

	private final int serialNumber;
	private final String pinCode;

	public ConnectRequestMessage(int serial, String pinCode) {
		// No ack, no retries; the module is not expected to answer.
		super(false, 0, 5000, false);
		this.serialNumber = serial;
		this.pinCode = pinCode;
	}

	@Override
	public boolean isAck(String data) {
		return false;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public String getData() {
		// Frame "*serial:pin".
		return "*" + serialNumber + ":" + pinCode; // expect no response
	}

}
