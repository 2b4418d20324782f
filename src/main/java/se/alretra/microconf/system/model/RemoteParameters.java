package se.alretra.microconf.system.model;

/**
 * Codes start at 100000, presumably to keep them apart from ordinary small parameter values.
 */
public abstract class RemoteParameters {

	//Used for checking what kind of button that is pushed on remote (make easier to read code)
	public static final int REMOTE_START 						= 100000;
	public static final int SYMMETRIC_FUNCTION_ROTATION 		= REMOTE_START +  1;
	public static final int SYMMETRIC_FUNCTION_EXTRA1			= REMOTE_START +  2;
	public static final int SYMMETRIC_EXPANSION 				= REMOTE_START +  3;
	public static final int SYMMETRIC_FUNCTION_EXTRA2 			= REMOTE_START +  4;
	public static final int SYMMETRIC_FUNCTION_TILT 			= REMOTE_START +  5;
	public static final int SYMMETRIC_WHEEL 					= REMOTE_START +  6;
	public static final int SYMMETRIC_EXTRA_SAME_AS_ROTATION 	= REMOTE_START +  7;
	public static final int SYMMETRIC_DOUBLE_FEEDER_SAME_AS_ROTATION = REMOTE_START +  8;
	/**
	 * Codes run consecutively from REMOTE_START + 1; a new code takes the next free offset.
	 */
	public static final int EM_SYMMETRIC_EXPANSION 				= REMOTE_START + 9;
}
