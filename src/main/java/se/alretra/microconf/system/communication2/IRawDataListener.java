/*
 * Callback interface that receives raw data one text line per call.
 */
package se.alretra.microconf.system.communication2;

public interface IRawDataListener {
	public void reportRawDataLine(String line);

}
