/*
 * Holds the parameter indexes for crawler settings, picked once in the constructor according to
 * whether they belong to the expansion module or the main unit. Callers read the public final
 * fields in place of hard-coded numbers, so one view can serve both targets.
 */
package se.alretra.microconf.gui.machine.viewandcontroller;

public class CrawlerPArameterIndexes {

	public final int SYMMETRIC_EXPANSION;

	public final int CRAWLER_FUNCTION_OUPUTS;

	public final int CRAWLER_RAMP_UP_TIME;
	public final int CRAWLER_RAMP_DOWN_TIME;

	
	
	
	public final int CRAWLER_ROTATION_LINEAR_X_SHIFT;
	public final int CRAWLER_ROTATION_LINEAR_Y_SHIFT;
	public final int CRAWLER_DIRECTION_LINEAR_X_SHIFT;
	public final int CRAWLER_DIRECTION_LINEAR_Y_SHIFT;

	public final int RIGHT_CRAWLER_CURRENT_VALUE;
	public final int LEFT_CRAWLER_CURRENT_VALUE;
	

	public final int CRAWLER_CALIBRATION_ACTIVE;

	/**
	 * The calibration current limits are boxed Integer, unlike the int fields above, though every
	 * one is assigned a value in both branches.
	 */
	public final Integer LEFT_CRAWLER_FORWARD_MIN_CURRENT;
	public final Integer RIGHT_CRAWLER_FORWARD_MIN_CURRENT;
	public final Integer LEFT_CRAWLER_FORWARD_MAX_CURRENT;
	public final Integer RIGHT_CRAWLER_FORWARD_MAX_CURRENT;
	public final Integer LEFT_CRAWLER_BACKWARD_MIN_CURRENT;
	public final Integer RIGHT_CRAWLER_BACKWARD_MIN_CURRENT;
	public final Integer LEFT_CRAWLER_BACKWARD_MAX_CURRENT;
	public final Integer RIGHT_CRAWLER_BACKWARD_MAX_CURRENT;

	private final boolean isExpansionModuleSetings;

	/**
	 * Each final field is assigned exactly once in each branch, so the instance cannot change
	 * after construction.
	 */
	public CrawlerPArameterIndexes(boolean isExpansionModuleSetings) {
		
		this.isExpansionModuleSetings = isExpansionModuleSetings;
		
		
		// Every index differs between the two branches. For example, the ramp-up time is 203 for
		// the expansion module and 19 otherwise, so a caller must build the instance for the right
		// target.
		if (isExpansionModuleSetings) {
			
			CRAWLER_CALIBRATION_ACTIVE = 215;
			 LEFT_CRAWLER_FORWARD_MIN_CURRENT=211;
			RIGHT_CRAWLER_FORWARD_MIN_CURRENT=207;
			LEFT_CRAWLER_FORWARD_MAX_CURRENT=212;
			RIGHT_CRAWLER_FORWARD_MAX_CURRENT=208;
			 LEFT_CRAWLER_BACKWARD_MIN_CURRENT=213;
			 RIGHT_CRAWLER_BACKWARD_MIN_CURRENT=209;
			 LEFT_CRAWLER_BACKWARD_MAX_CURRENT=214;
			 RIGHT_CRAWLER_BACKWARD_MAX_CURRENT=210;
			
			
			// Here the right current value has the higher index (27 against 26), while in the
			// main-unit branch it has the lower one (11 against 12). Do not assume the same
			// left/right order in both.
			RIGHT_CRAWLER_CURRENT_VALUE=27;
			LEFT_CRAWLER_CURRENT_VALUE=26;
			
			
			CRAWLER_RAMP_UP_TIME = 203;
			CRAWLER_RAMP_DOWN_TIME =204;
			CRAWLER_ROTATION_LINEAR_X_SHIFT = 216;
			CRAWLER_ROTATION_LINEAR_Y_SHIFT = 217;
			CRAWLER_DIRECTION_LINEAR_X_SHIFT = 205;
			CRAWLER_DIRECTION_LINEAR_Y_SHIFT = 206;
			CRAWLER_FUNCTION_OUPUTS =31;
			SYMMETRIC_EXPANSION =  100009;
		} else {
			
			
			CRAWLER_CALIBRATION_ACTIVE = 61;
			LEFT_CRAWLER_FORWARD_MIN_CURRENT = 14;
			RIGHT_CRAWLER_FORWARD_MIN_CURRENT   = 10;
			LEFT_CRAWLER_FORWARD_MAX_CURRENT  = 15;
			RIGHT_CRAWLER_FORWARD_MAX_CURRENT  = 11;
			LEFT_CRAWLER_BACKWARD_MIN_CURRENT  = 16;
			RIGHT_CRAWLER_BACKWARD_MIN_CURRENT  = 12;
			LEFT_CRAWLER_BACKWARD_MAX_CURRENT  =17;
			RIGHT_CRAWLER_BACKWARD_MAX_CURRENT  =13;
			
			RIGHT_CRAWLER_CURRENT_VALUE  =11;
			LEFT_CRAWLER_CURRENT_VALUE  =12;
			
			CRAWLER_RAMP_UP_TIME  =19;
			CRAWLER_RAMP_DOWN_TIME  =20;
			CRAWLER_ROTATION_LINEAR_X_SHIFT  =176;
			CRAWLER_ROTATION_LINEAR_Y_SHIFT  =177;
			CRAWLER_DIRECTION_LINEAR_X_SHIFT  =178;
			CRAWLER_DIRECTION_LINEAR_Y_SHIFT =179;
			CRAWLER_FUNCTION_OUPUTS =60;
			SYMMETRIC_EXPANSION = 100003;
		}
	}

}
