/*
 * Asks for one parameter by sending command 7 with the parameter index as its value; index 12
 * gives "C:0007=12". The ack is a "P:" reply carrying that same index.
 */
package se.alretra.microconf.system.communication;

public class AskParameterMessage extends CommandMessage {

	private final int parameterIndex;

	public AskParameterMessage(boolean needAck, int retries, int timeOut,
			int parameterIndex) {
		super(needAck, retries, timeOut, 

				7, parameterIndex,

				true);
		this.parameterIndex = parameterIndex;
	}

	@Override
	public boolean isAck(String data) {
		DataParser parser = new DataParser(data);
		if (!parser.isSetParameterResponse()) {
			return false;
		}
		return parser.getIndex() == parameterIndex;
	}

}
