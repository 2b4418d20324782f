package se.alretra.microconf.system.util;

/**
 * Contains constants that usually should not be modified.
 * So far only timing constants.
 */
public interface IConfig {
	/**
	 * The (fixed) time interval of the heart beat func. 
	 */
	public static final int HARTBEAT_SEND_INTERVAL = 900;
	/**
	 * Used for the timeout to receive a heartbeat ACK from the OBC 
	 */
	public static final int HARTBEAT_RECEIVED_TIMEOUT = 1000;	
	/**
	 * The time for a scan operation before giving up
	 */
	public static final int SCAN_TIMEOUT = 7000;
	
	
}
