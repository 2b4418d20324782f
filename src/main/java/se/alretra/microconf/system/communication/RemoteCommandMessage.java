package se.alretra.microconf.system.communication;

/**
 * Remote-support command frame "R:index=value", the index zero-padded to four digits, for example
 * index 9001 value "head/ramps" gives "R:9001=head/ramps". It is read back by
 * DataParser.isRemoteCommand and needs no ack.
 */
public class RemoteCommandMessage extends AbstractMessage {

	private final int index;
	private final Object value;

	public RemoteCommandMessage(int index, Object value) {
		super(false, 0, 0, false);
		this.index = index;
		this.value = value;
	}

	@Override
	public boolean isAck(String data) {
		// No reply counts as an ack or a nack for this frame.
		return false;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public String getData() {
		// %04d pads only up to four characters. Indexes above 9999 print in full, -5 gives "-005",
		// and a null value prints "null".
		return String.format("R:%04d=%s", index, value);
	}
}
