/*
 * Sets one device parameter, sent as text such as P:0007=300 for index 7 and value 300, and
 * acknowledged by a set-parameter response with the same index.
 */
package se.alretra.microconf.system.communication;

public class SetParameterMessage extends AbstractMessage {

	private final int index;
	private final int value;
	
	public SetParameterMessage(boolean needAck, int retries, int timeOut, int index, int value, boolean checksumEnabled){
		super(needAck, retries, timeOut, checksumEnabled);	
		this.index = index;
		this.value = value;
	}

	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public boolean isAck(String data) {
		DataParser parser = new DataParser(data);
		
		if (parser.isSetParameterResponse()){
			// The own index is reparsed from getData, so both sides go through the same parser.
			if (parser.getIndex() == new DataParser(getData()).getIndex() ){
				return true;
			}
		}
		return false;
	}

	@Override
	public String getData(){
		String s = String.format("P:%04d=%d", index, value);
		return s;
	}
}
