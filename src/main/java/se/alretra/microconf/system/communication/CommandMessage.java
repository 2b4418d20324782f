/*
 * Generic "C:" command. getData writes the index padded to four digits, then the value, so index 7
 * and value 12 give "C:0007=12". isAck accepts any "C:" reply with the same index, whatever its
 * value, and isNack never matches.
 */
package se.alretra.microconf.system.communication;

public class CommandMessage extends AbstractMessage {

	private final int index;
	private final int value;

	public CommandMessage(boolean needAck, int retries, int timeOut,
			int index, int value, boolean checksumEnabled) {
		super(needAck, retries, timeOut, checksumEnabled);
		this.index = index;
		this.value = value;
	}

	@Override
	public boolean isAck(String data) {
		DataParser parser = new DataParser(data);
		if (!parser.isCommandResponse()) {
			return false;
		}
		return parser.getIndex() == index;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public String getData() {
		String s = String.format("C:%04d=%d", index, value);
		return s;
	}
}
