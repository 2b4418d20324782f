package se.alretra.microconf.system.communication;

/**
 * Message that writes a value to a parameter.
 */

public class ParameterMessage extends AbstractMessage{

	private final int index;
	private int value;
	/**
	 * ParameterMessage constructor.
	 * @param needAck : if the message requires a ack
	 * @param retries : number of retries
	 * @param timeOut : how long communication may take
	 * @param idx : index of the parameter
	 * @param val : value to write
	 * @param checksumEnabled : if a checksum is used
	 */
	public ParameterMessage( boolean needAck, int retries, int timeOut, int idx, int val, boolean checksumEnabled){
		super( needAck, retries, timeOut, checksumEnabled);
		index = idx;
		value = val;
	}
	@Override
	public boolean isAck(String data) {
		DataParser parser = new DataParser(data);
		if (!parser.isSetParameterWriteResponse()) {
			return false;
		}
		// Any parameter write response for this index is treated as the ack, whatever value it
		// reports.
		return (parser.getIndex() == index);
	}
	
	@Override
	public boolean isNack(String data) {
		// This message is never treated as rejected; a failed write is left to the timeout and
		// retries.
		return false;
	}

	@Override
	public String getData() {
		// The index is zero-padded to four digits, e.g. index 7 with value 300 gives "P:0007=300".
		String s = String.format("P:%04d=%d", index, value);
		return s;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public int getIndex() {
		return index;
	}

	
}
