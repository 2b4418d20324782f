/*
 * Integer codes 1 to 10 for the program's own errors. DataParser.getErrorCode falls back to 1, the
 * UNKNOWN code, when a code can't be parsed.
 */
package se.alretra.microconf.system.util;

/**
 *	This interface contains all app specific error codes
 */
public interface IErrors {	
	public static final int UNKNOWN = 1;
	public static final int UNKNOWN_STATE = 2;
	public static final int INVALID_SERIAL = 3;
	public static final int INVALID_USER = 4;
	public static final int INVALID_PIN = 5;
	public static final int NOT_CONNECTED = 6;
	public static final int INVALID_DATA = 7;	
	public static final int REMOTE_LOST = 8;	
	public static final int SERIAL_INUSE = 9;	
	public static final int SERIAL_REPLACED = 10;	
}
