package se.alretra.microconf.system.communication;

import se.alretra.microconf.system.util.EncryptUtils;

/**
 * This message gives the combi information about this user and requests the
 * module to finish the key exchange process.
 */
public class ConnectRespondMessage extends AbstractMessage {

	private final int serialNumber;
	private final String pinCode;
	private final String userName;
	private final String password;

	public ConnectRespondMessage(int serial, String pinCode, String userName,
			String password) {
		// Sent once without waiting for an answer.
		super(false, 0, 5000, false);
		this.serialNumber = serial;
		this.pinCode = pinCode;
		this.userName = userName;
		this.password = password;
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
		// credentials are encrypted with the pin code
		return "*" + serialNumber + ":"
				+ EncryptUtils.encrypt("ACME:" + userName + ":" + password, pinCode);
	}

}
