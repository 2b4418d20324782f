/*
 * Fixes the layout of one tool's data block: which index holds the tool's index, image and name,
 * and which hold its speed and ramp settings. Indexes 15 and up are shared, read as tiltrotator
 * settings or as double-feeder shear settings depending on the tool kind.
 */
package se.alretra.microconf.system.model;

public interface SystemToolParameters {
   
    /**
     * Twenty tool blocks of 27 entries each; 27 is one past the highest index used,
     * TOOL_RT_EXTRA2_RAMP_UP at 26.
     */
    final static int NUMBER_OF_TOOLS = 20;
    final static int TOOL_SIZE = 27;
   
    //Data index in the block
    final static int TOOL_INDEX = 0; 
   
    //Common
    final static int TOOL_IMAGE = 1;
    final static int TOOL_NAME_START = 2;
    final static int TOOL_NAME_STOP = 14;
   
    //Common tiltrotator tool
    final static int TOOL_RT_ROTATION_SPEED =  15;
    /**
     * Tiltrotator settings are grouped as four speeds (15-18), four ramp-downs (19-22) and four
     * ramp-ups (23-26), each group ordered rotation, tilt, extra1, extra2.
     */
    final static int TOOL_RT_TILT_SPEED= 16;
    final static int TOOL_RT_EXTRA1_SPEED= 17;
    final static int TOOL_RT_EXTRA2_SPEED = 18;
    final static int TOOL_RT_ROTATION_RAMP_DOWN =  19;
    final static int TOOL_RT_TILT_RAMP_DOWN =  20;
    final static int TOOL_RT_EXTRA1_RAMP_DOWN =  21; 
    final static int TOOL_RT_EXTRA2_RAMP_DOWN =  22;
    final static int TOOL_RT_ROTATION_RAMP_UP =  23;
    final static int TOOL_RT_TILT_RAMP_UP =  24;
    final static int TOOL_RT_EXTRA1_RAMP_UP =  25;
    final static int TOOL_RT_EXTRA2_RAMP_UP =  26; 
   

    //Common double feeder tool
    final static int TOOL_SHEAR1_SPEED_ANALOG = 15;
    /**
     * Shear settings reuse indexes 15-22 of the tiltrotator layout and leave 23-26 unused.
     */
    final static int TOOL_SHEAR1_SPEED_DIGITAL = 16;
    final static int TOOL_SHEAR1_RAMP_UP = 17;
    final static int TOOL_SHEAR1_RAMP_DOWN = 18;
    final static int TOOL_SHEAR2_SPEED_ANALOG = 19;
    final static int TOOL_SHEAR2_SPEED_DIGITAL = 20;
    final static int TOOL_SHEAR2_RAMP_UP = 21;
    final static int TOOL_SHEAR2_RAMP_DOWN = 22;

}
