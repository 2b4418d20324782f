/*
 * Wraps one hex file line as a message whose payload is the line itself. A reply counts as its ack
 * only when it is a command response with index 199, and no reply is ever treated as a negative
 * ack.
 */
package se.alretra.microconf.system.communication.bootloader.cabin;

import se.alretra.microconf.system.communication.AbstractMessage;
import se.alretra.microconf.system.communication.DataParser;

public class HexFileRowMessage extends AbstractMessage{

	String data;

	public HexFileRowMessage(String data,int timeout) {
		super(true, 0, timeout, false);
		this.data=data;
	}

	@Override
	public boolean isAck(String data) {
		DataParser parser = new DataParser(data);
		if(parser.isCommandResponse() && parser.getIndex()==199)
			return true;
		return false;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public String getData() {
		return data;
	}

}
