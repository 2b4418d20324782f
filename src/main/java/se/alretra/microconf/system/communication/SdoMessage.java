/*
 * Carries a fixed payload string; a reply counts as an acknowledgment by prefix match against an
 * expected string and is never treated as a negative acknowledgment.
 */
package se.alretra.microconf.system.communication;

public class SdoMessage extends AbstractMessage {

	private final String sdoAck;
	private final String sdoData;
	private int ackLength = 16;
	private long timer;
	
	public SdoMessage(boolean needAck, int retries, int timeOut, String data, String ackData, int ackLength, boolean checksumEnabled) {
		super(needAck, retries, timeOut, checksumEnabled);
		sdoAck = ackData;
		sdoData = data;
		if (ackLength > 0){
			this.ackLength = ackLength;
		}
	}
	
	@Override
	public boolean isNack(String data) {
		return false;
	}

	@Override
	public boolean isAck(String data) {
		// Compares only the first ackLength characters (16 unless a positive length was given);
		// shorter replies never match.
		if (data.length() < ackLength) return false;
		return data.substring(0, ackLength).equals(sdoAck.substring(0, ackLength));
	}

	public String getSdoData(){
		// Every read stamps the time, and getData delegates here, so getTimer reflects the last
		// access.
		timer = System.currentTimeMillis();
		return sdoData;
	}
	
	public String getSdoAck(){
		return sdoAck;
	}
	
	@Override
	public String getData() {
		return getSdoData();
	}

	public long getTimer(){
		return timer;
	}
}
