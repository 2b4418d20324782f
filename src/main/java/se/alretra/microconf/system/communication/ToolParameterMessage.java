package se.alretra.microconf.system.communication;

public class ToolParameterMessage extends AbstractMessage {

	private final int commandIndex;
	private final int toolParameterIndex;
	private final int toolNumber;
	private int value;
	
	/**
	 * Sets a tool parameter value.
	 * @param needAck whether the message requires an acknowledgment.
	 * @param retries number of times this message should be attempted to be re-sent.
	 * @param timeOut milliseconds to wait for an acknowledgment to occur.
	 * @param toolNumber the tool number/ID to update
	 * @param parameterIndex the parameter entry in the selected tool.
	 * @param value new parameter value
	 */
	public ToolParameterMessage(boolean needAck, int retries, int timeOut, int toolNumber, int parameterIndex, int value, boolean checksumEnabled){

		super(needAck, retries, timeOut, checksumEnabled);
		
		// Tool number fills the low 8 bits and the parameter index sits above it; tool 3,
		// parameter 2 gives 3 | 512 = 515, sent as "T:0515=...". A tool number above 255 would
		// overlap the parameter bits.
		commandIndex = toolNumber | (parameterIndex << 8);
		toolParameterIndex = parameterIndex;
		this.value = value;
		this.toolNumber = toolNumber;
	}

	@Override
	public boolean isAck(String data) {
		DataParser parser = new DataParser(data);
			
		if (!parser.isSetToolParamerterAck()) return false;
		
		// Ack is matched on the parameter and tool separately, not on the combined command index.
		return parser.getToolParameterIndex() == toolParameterIndex && parser.getToolIndex() == toolNumber;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public String getData() {
		String s = String.format("T:%04d=%d", commandIndex, value);
		return s;
	}
	
	public int getValue(){
		return value;
	}

	public void setValue(int value){
		this.value = value;
	}
	
	/**
	 * Returns the combined command index, not the parameter index passed in.
	 */
	public int getIndex() {
		return commandIndex;
	}

}
