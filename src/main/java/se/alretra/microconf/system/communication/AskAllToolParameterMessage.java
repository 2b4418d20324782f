/*
 * Asks for every parameter of one tool by sending command 64 with the tool number as its value.
 * The request counts as done only when the reply for the tool's last parameter index arrives.
 */
package se.alretra.microconf.system.communication;

public class AskAllToolParameterMessage extends CommandMessage {

	private final int lastindex;
	private final int toolnumber;

	public AskAllToolParameterMessage(int toolnumber, int lastparameterindex) {
		super(true, 2, 2000, 64, toolnumber, true);
		this.lastindex = lastparameterindex;
		this.toolnumber = toolnumber;
	}

	@Override
	public boolean isAck(String data) {
		DataParser parser = new DataParser(data);
		if (!parser.isAskToolParameterResponse()) {
			return false;
		}
		// For tool 3 and last index 20, a reply "T:3,20=5" is the ack; replies for earlier indexes
		// are not.
		return parser.getToolParameterIndex() == lastindex
				&& parser.getToolIndex() == toolnumber;
	}

}
