/*
 * Assigns each configuration parameter a fixed integer id from 0 to 224 and keeps a two-way lookup
 * between those ids and the constant names. A static initializer walks this class's own declared
 * fields by reflection and records the static int fields it reaches. The map is filled once, when
 * the class loads, and Java class initialization finishes it before getName or getId can run.
 * getName turns an id into the field name, and getId does the reverse after translating two
 * alternate names, returning -1 for any name it cannot find. The lookup name is the field name
 * itself, so renaming a constant changes what both methods accept and return.
 */
package se.alretra.microconf.system.model;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import se.alretra.microconf.system.util.BiMap;

/**
 * Holds only static members; being abstract it cannot be instantiated directly, so the ids are
 * used through the class name.
 */
public abstract class SystemParameters {
	//Add parameters to this list and increase NUMBER_OF_PARAMETERS for each new param.
	//For each parameter there needs to be a public final static int with the same name as
	//the parameter. The list is used by getName() and getId() to find parameter names and id's based
	//on parameter id and name respectively.
	public final static int LEFT_JOYSTICK1_DEADBAND = 0;
	/**
	 * Joystick 1 takes ids 0-9: deadband, min, mid and max for the left stick, the same four for
	 * the right stick, then the two I_ mid values. Joysticks 2 (99-108) and 3 (109-118) repeat
	 * this layout, so each setting sits at the same offset from its block start; for example,
	 * RIGHT_JOYSTICK1_MID is 0+6 and RIGHT_JOYSTICK3_MID is 109+6.
	 */
	public final static int LEFT_JOYSTICK1_MIN = 1;
	public final static int LEFT_JOYSTICK1_MID = 2;
	public final static int LEFT_JOYSTICK1_MAX = 3;
	public final static int RIGHT_JOYSTICK1_DEADBAND = 4;
	public final static int RIGHT_JOYSTICK1_MIN = 5;
	public final static int RIGHT_JOYSTICK1_MID = 6;
	public final static int RIGHT_JOYSTICK1_MAX = 7;
	public final static int I_LEFT_JOYSTICK1_MID = 8;
	public final static int I_RIGHT_JOYSTICK1_MID = 9;
	/**
	 * Crawler current limits run right forward, right backward, left forward, then left backward,
	 * with min before max. The EM_ set at 207-214 keeps the same order, so each EM_ id is the
	 * plain id plus 197; for example, 10 becomes 207.
	 */
	public final static int RIGHT_CRAWLER_FORWARD_MIN_CURRENT = 10;
	public final static int RIGHT_CRAWLER_FORWARD_MAX_CURRENT = 11;
	public final static int RIGHT_CRAWLER_BACKWARD_MIN_CURRENT = 12;
	public final static int RIGHT_CRAWLER_BACKWARD_MAX_CURRENT = 13;
	public final static int LEFT_CRAWLER_FORWARD_MIN_CURRENT = 14;
	public final static int LEFT_CRAWLER_FORWARD_MAX_CURRENT = 15;
	public final static int LEFT_CRAWLER_BACKWARD_MIN_CURRENT = 16;
	public final static int LEFT_CRAWLER_BACKWARD_MAX_CURRENT = 17;
	
	public final static int RIPPLE_SIZE = 18;
	public final static int CRAWLER_RAMP_UP_TIME = 19;
	public final static int CRAWLER_RAMP_DOWN_TIME = 20;
	
	public final static int FEEDER_MAX_CURRENT = 21;
	public final static int FEEDER_ROTATION_RAMP_UP_OFFSET = 22;
	public final static int FEEDER_ROTATION_RAMP_DOWN_OFFSET = 23;
	
	/**
	 * Current limits for rotation, tilt, extra1 and extra2 give each axis an A and a B side, min
	 * before max, across ids 24-39. The FEEDER_ variants at 40-55 keep this order, so a feeder id
	 * is the plain id plus 16; for example, TILT_B_MAX_CURRENT 31 corresponds to
	 * TILT_B_FEEDER_MAX_CURRENT 47.
	 */
	public final static int ROTATION_A_MIN_CURRENT = 24;
	public final static int ROTATION_A_MAX_CURRENT = 25;
	public final static int ROTATION_B_MIN_CURRENT = 26; 
	public final static int ROTATION_B_MAX_CURRENT = 27;
	public final static int TILT_A_MIN_CURRENT = 28;
	public final static int TILT_A_MAX_CURRENT = 29;
	public final static int TILT_B_MIN_CURRENT = 30; 
	public final static int TILT_B_MAX_CURRENT = 31;
	public final static int EXTRA1_A_MIN_CURRENT = 32;
	public final static int EXTRA1_A_MAX_CURRENT = 33;
	public final static int EXTRA1_B_MIN_CURRENT = 34;
	public final static int EXTRA1_B_MAX_CURRENT = 35;
	public final static int EXTRA2_A_MIN_CURRENT = 36;
	public final static int EXTRA2_A_MAX_CURRENT = 37;
	public final static int EXTRA2_B_MIN_CURRENT = 38; 
	public final static int EXTRA2_B_MAX_CURRENT = 39;
	
	public final static int ROTATION_A_FEEDER_MIN_CURRENT = 40;
	public final static int ROTATION_A_FEEDER_MAX_CURRENT = 41;
	public final static int ROTATION_B_FEEDER_MIN_CURRENT = 42;
	public final static int ROTATION_B_FEEDER_MAX_CURRENT = 43;
	public final static int TILT_A_FEEDER_MIN_CURRENT = 44;
	public final static int TILT_A_FEEDER_MAX_CURRENT = 45;
	public final static int TILT_B_FEEDER_MIN_CURRENT = 46;
	public final static int TILT_B_FEEDER_MAX_CURRENT = 47;
	public final static int EXTRA1_A_FEEDER_MIN_CURRENT = 48;
	public final static int EXTRA1_A_FEEDER_MAX_CURRENT = 49;
	public final static int EXTRA1_B_FEEDER_MIN_CURRENT = 50;
	public final static int EXTRA1_B_FEEDER_MAX_CURRENT = 51;
	public final static int EXTRA2_A_FEEDER_MIN_CURRENT = 52;
	public final static int EXTRA2_A_FEEDER_MAX_CURRENT = 53;
	public final static int EXTRA2_B_FEEDER_MIN_CURRENT = 54; 
	public final static int EXTRA2_B_FEEDER_MAX_CURRENT = 55;
	
	/**
	 * The five activation code slots are consecutive, so slot N is at 56+N.
	 */
	public final static int CRAWLER_ACTIVATION_CODE_0 = 56;
	public final static int CRAWLER_ACTIVATION_CODE_1 = 57;
	public final static int CRAWLER_ACTIVATION_CODE_2 = 58;
	public final static int CRAWLER_ACTIVATION_CODE_3 = 59;
	public final static int CRAWLER_ACTIVATION_CODE_4 = 60;
	
	public final static int CRAWLER_CALIBRATION_ACTIVE = 61;
	public final static int SELECTED_JOYSTICK = 62;
	
	public final static int CONTROL_VALVE_CONFIGURATION = 63;
	public final static int DOUBLE_FEEDER_DI_R3_INFO = 64;
	public final static int TILTROTATOR_TOOL_MAX_SPEED = 65;
	public final static int LEFT_JOYSTICK1_FUNCTION = 66;
	public final static int LEFT_JOYSTICK2_FUNCTION = 67;
	public final static int LEFT_JOYSTICK3_FUNCTION = 68;
	public final static int RIGHT_JOYSTICK1_FUNCTION = 69;
	public final static int RIGHT_JOYSTICK2_FUNCTION = 70;
	public final static int RIGHT_JOYSTICK3_FUNCTION = 71;
	
	public final static int LEFT_JOYSTICK1_INVERTED = 72;
	public final static int LEFT_JOYSTICK2_INVERTED = 73;
	public final static int LEFT_JOYSTICK3_INVERTED = 74;
	public final static int RIGHT_JOYSTICK1_INVERTED = 75;
	public final static int RIGHT_JOYSTICK2_INVERTED = 76;
	public final static int RIGHT_JOYSTICK3_INVERTED = 77;
	
	public final static int DIR1_FUNCTION = 78;
	public final static int DIL1_FUNCTION = 79;
	public final static int DIR2_FUNCTION = 80;
	public final static int DIL2_FUNCTION = 81;
	public final static int DIR3_FUNCTION = 82;
	public final static int JL1_SHIFT_FUNCTION = 83;
	public final static int JL2_SHIFT_FUNCTION = 84;
	public final static int JL3_SHIFT_FUNCTION = 85;
	public final static int JR1_SHIFT_FUNCTION = 86;
	public final static int JR2_SHIFT_FUNCTION = 87;
	public final static int JR3_SHIFT_FUNCTION = 88;
	
	public final static int ENABLE_LOGIC = 89;
	public final static int INHIBIT_SIGNAL_SETTINGS = 90;
	public final static int EXPANSION_CURRENT_CONTROLLER_MODE = 91;
	public final static int EXPANSION_LOGIC_SETTINGS = 92;
	
	public final static int PWM2_ENABLED = 93;
	public final static int SPEED_ADJUSTMENT_SETTINGS = 94;
	public final static int DI_13_TO_15_PULUP_FLAGS = 95;
	public final static int DOUBLE_FEEDER_EXPANSION2_MAPING_INFO = 96;
	public final static int SELECTED_USER = 97;
	public final static int SELECTED_TILTROTATOR_MODEL = 98;
	
	public final static int LEFT_JOYSTICK2_DEADBAND = 99;
	public final static int LEFT_JOYSTICK2_MIN = 100;
	public final static int LEFT_JOYSTICK2_MID = 101;
	public final static int LEFT_JOYSTICK2_MAX = 102;
	public final static int RIGHT_JOYSTICK2_DEADBAND = 103;
	public final static int RIGHT_JOYSTICK2_MIN = 104;
	public final static int RIGHT_JOYSTICK2_MID = 105;
	public final static int RIGHT_JOYSTICK2_MAX = 106;
	public final static int I_LEFT_JOYSTICK2_MID = 107;
	public final static int I_RIGHT_JOYSTICK2_MID = 108;
	
	public final static int LEFT_JOYSTICK3_DEADBAND = 109;
	public final static int LEFT_JOYSTICK3_MIN = 110;
	public final static int LEFT_JOYSTICK3_MID = 111;
	public final static int LEFT_JOYSTICK3_MAX = 112;
	public final static int RIGHT_JOYSTICK3_DEADBAND = 113;
	public final static int RIGHT_JOYSTICK3_MIN = 114;
	public final static int RIGHT_JOYSTICK3_MID = 115;
	public final static int RIGHT_JOYSTICK3_MAX = 116;
	public final static int I_LEFT_JOYSTICK3_MID = 117;
	public final static int I_RIGHT_JOYSTICK3_MID = 118;
	
	public final static int LEFT_JOYSTICK2_LINEAR_SHIFT = 119;
	public final static int RIGHT_JOYSTICK2_LINEAR_SHIFT = 120;
	public final static int LEFT_JOYSTICK3_LINEAR_SHIFT = 121;
	public final static int RIGHT_JOYSTICK3_LINEAR_SHIFT = 122;
	
	public final static int WHEEL_CONTROL_INFO = 123;
	public final static int DOUBLE_FEEDER_AVAILABLE = 124;
	public final static int PWM_FEEDER_INFO = 125;
	public final static int DOUBLE_FEEDER_EXTERNAL_DIRECTION_VALVE_FLAG = 126;
	
	/**
	 * The ten linearization points are consecutive, so point N is at 127+N.
	 */
	public final static int FEEDER_LINEARIZATION_0 = 127;
	public final static int FEEDER_LINEARIZATION_1 = 128;
	public final static int FEEDER_LINEARIZATION_2 = 129;
	public final static int FEEDER_LINEARIZATION_3 = 130;
	public final static int FEEDER_LINEARIZATION_4 = 131;
	public final static int FEEDER_LINEARIZATION_5 = 132;
	public final static int FEEDER_LINEARIZATION_6 = 133;
	public final static int FEEDER_LINEARIZATION_7 = 134;
	public final static int FEEDER_LINEARIZATION_8 = 135;
	public final static int FEEDER_LINEARIZATION_9 = 136;
	
	/**
	 * Calibration flags follow the axis and side order of the current limits at 24-39, but each
	 * axis side gets one id instead of a min/max pair.
	 */
	public final static int CALIBRATE_ROTATION_A = 137; 
	public final static int CALIBRATE_ROTATION_B = 138;
	public final static int CALIBRATE_TILT_A = 139;
	public final static int CALIBRATE_TILT_B = 140;
	public final static int CALIBRATE_EXTRA1_A = 141;
	public final static int CALIBRATE_EXTRA1_B = 142;
	public final static int CALIBRATE_EXTRA2_A = 143;
	public final static int CALIBRATE_EXTRA2_B = 144;
	
	/**
	 * Ids 145-150 interleave the rotation and tilt ramp times with the feeder tilt offsets, so
	 * ramp-time ids are not consecutive and must be taken from the constants, not computed.
	 */
	public final static int ROTATION_UPRAMP_TIME = 145;
	public final static int FEEDER_TILT_RAMP_UP_OFFSET = 146;
	public final static int ROTATION_DOWNRAMP_TIME = 147;
	public final static int TILT_UPRAMP_TIME = 148;
	public final static int FEEDER_TILT_RAMP_DOWN_OFFSET = 149;
	public final static int TILT_DOWNRAMP_TIME = 150;
	
	public final static int FEEDER_THROW_ACTIVE = 151;
	public final static int FEEDER_THROW_MIN_DIFF = 152;
	public final static int FEEDER_OVER_THROW_TIME = 153;
	public final static int FEEDER_OVER_THROW_CURRENT = 154;
	public final static int FEEDER_UNDER_THROW_TIME = 155;
	public final static int FEEDER_UNDER_THROW_CURRENT = 156;
	
	/**
	 * For extra1 and extra2 the down-ramp id comes before the up-ramp id, the reverse of the
	 * rotation and tilt ramps above.
	 */
	public final static int EXTRA1_DOWNRAMP_TIME = 157;
	public final static int EXTRA1_UPRAMP_TIME = 158;
	public final static int EXTRA2_DOWNRAMP_TIME = 159;
	public final static int EXTRA2_UPRAMP_TIME = 160;
	public final static int FEEDER_EXTRA1_RAMP_UP_OFFSET = 161;
	public final static int FEEDER_EXTRA2_RAMP_UP_OFFSET = 162;
	public final static int FEEDER_EXTRA1_RAMP_DOWN_OFFSET = 163;
	public final static int FEEDER_EXTRA2_RAMP_DOWN_OFFSET = 164;
	public final static int ROTATION_MAX_SPEED = 165;
	public final static int TILT_MAX_SPEED = 166;
	public final static int CRAWLERS_MAX_SPEED = 167;
	public final static int PWM_2_MIN_CURRENT = 168;
	public final static int PWM_2_MAX_CURRENT = 169;
	public final static int PWM_2_UP_RAMP_TIME = 170;
	public final static int PWM_2_DOWN_RAMP_TIME = 171;
	
	public final static int LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION = 172;
	public final static int RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION = 173;
	public final static int SELECTED_TILTROTATOR_TOOL = 174;
	public final static int SELECTED_DOUBLE_FEEDER_TOOL = 175;
	
	public final static int CRAWLER_ROTATION_LINEAR_X_SHIFT = 176;
	public final static int CRAWLER_ROTATION_LINEAR_Y_SHIFT = 177;
	public final static int CRAWLER_DIRECTION_LINEAR_X_SHIFT = 178;
	public final static int CRAWLER_DIRECTION_LINEAR_Y_SHIFT = 179;
	public final static int CAT_PWM_INFO = 180;
	public final static int FEEDER_SWAP_INFO = 181;
	public final static int DOUBLE_FEEDER_ANALOG_MASK = 182;
	public final static int DOUBLE_FEEDER_DIGITAL_MASK = 183;
	public final static int DOUBLE_FEEDER_MIN_CURRENT = 184;
	public final static int DOUBLE_FEEDER_ANALOG_MAX_CURRENT = 185;
	public final static int DOUBLE_FEEDER_DI_L1_INFO = 186;
	public final static int DOUBLE_FEEDER_DI_L2_INFO = 187;
	public final static int DOUBLE_FEEDER_DI_R1_INFO = 188;
	public final static int DOUBLE_FEEDER_DI_R2_INFO = 189;
	public final static int DOUBLE_FEEDER_ENABLED = 190;
	public final static int EXPANTION_MODE_IS_ACTIVE = 191;
	public final static int NUMBER_OF_SELECTABLE_USERS = 192;
	public final static int SPECIAL_CONTROL_INFO = 193;
	public final static int SPECIAL_CONTROL_PARAMETER_1 = 194;
	public final static int SPECIAL_CONTROL_PARAMETER_2 = 195;
	public final static int SPECIAL_CONTROL_PARAMETER_3 = 196;
	public final static int SPECIAL_CONTROL_PARAMETER_4 = 197;
	public final static int PWM2_CV_OFFSET = 198;
	public final static int PWM2_AS_CV_OUT_INFO = 199;
	public final static int PWM2_AS_CV_OUT_OFFSETS_1 = 200;
	public final static int AUTOCONTROL = 201;
	public final static int PWM2_AS_CV_OUT_OFFSETS_2 = 202;	
	public final static int EM_CRAWLER_RAMP_UP_TIME = 203;
	public final static int EM_CRAWLER_RAMP_DOWN_TIME = 204;
	public final static int EM_CRAWLER_DIRECTION_LINEAR_X_SHIFT = 205;
	public final static int EM_CRAWLER_DIRECTION_LINEAR_Y_SHIFT = 206;
	
	public final static int EM_RIGHT_CRAWLER_FORWARD_MIN_CURRENT = 207;
	public final static int EM_RIGHT_CRAWLER_FORWARD_MAX_CURRENT = 208;
	public final static int EM_RIGHT_CRAWLER_BACKWARD_MIN_CURRENT = 209;
	public final static int EM_RIGHT_CRAWLER_BACKWARD_MAX_CURRENT = 210;
	public final static int EM_LEFT_CRAWLER_FORWARD_MIN_CURRENT = 211;
	public final static int EM_LEFT_CRAWLER_FORWARD_MAX_CURRENT = 212;
	public final static int EM_LEFT_CRAWLER_BACKWARD_MIN_CURRENT = 213;
	public final static int EM_LEFT_CRAWLER_BACKWARD_MAX_CURRENT = 214;
	public final static int EM_CRAWLER_CALIBRATION_ACTIVE = 215;
	public final static int EM_CRAWLER_ROTATION_LINEAR_X_SHIFT = 216;
	public final static int EM_CRAWLER_ROTATION_LINEAR_Y_SHIFT = 217;
	
	public final static int TOOL_lOCK_FEEDER_MAX_CURRENT = 218;
	public final static int CONSTANT_FLOW_SETTINGS = 219;
	public final static int CONSTANT_FLOW_SETTINGS_INVERTED = 220;
	public final static int CRAWLER_PWM_5_6_SETTINGS = 221;
	public final static int CAN_CONTROLS_SETTINGS = 222;
	public final static int AGW_FEEDER_RESPONSE_RATIO = 223;
	public final static int CAT_PWM_POLARITY_SETTINGS = 224;
	/**
	 * Equals the highest parameter id plus one (224 + 1). It is a static int too, so the type
	 * check in the static block accepts it like a parameter name. Every id must stay unique
	 * because the map is looked up both by id and by name.
	 */
	public final static int NUMBER_OF_PARAMETERS = 225;
	
	//Mapping between parameter id and name, filled from the static int fields by reflection.
	public static final BiMap<Integer, String> parameterIntNameBiMap = new BiMap<Integer, String>();
	static {
		// Any reflection exception is caught below, so a failure does not stop the class from
		// loading; the map keeps whatever entries were added before the failure.
		try
		{
			// Resolves to this same class, whose initialization is already running on this thread.
			Class systemParameterClass = Class.forName(SystemParameters.class.getName());
			// The array also contains non-parameter fields such as the map itself; the type check
			// below filters them out.
			Field[] fieldlist = systemParameterClass.getDeclaredFields();
			// The bound stops one element short of the array's end, so the final entry returned by
			// getDeclaredFields is never examined.
			for (int i = 0; i < fieldlist.length-1; i++)
			{
				Field field = fieldlist[i];
				// Requires primitive int and static only; public and final are not checked.
				if (field.getType().equals(int.class) && Modifier.isStatic(field.getModifiers()))
				{
					// A null receiver is allowed for a static field. The id becomes the key and
					// the field name the value; for example, 18 maps to "RIPPLE_SIZE".
					parameterIntNameBiMap.put(field.getInt(null), field.getName());
				}
			}
		}
		catch(Exception e)
		{
			// After a failure, getName and getId keep working against the partial map, and getId
			// reports any missing name as -1.
			e.printStackTrace();
		}	
	}
	
	/**
	 * Reverse of getId: looks up the constant's name by its numeric id.
	 */
	public static String getName(int id)
	{
		return parameterIntNameBiMap.getValueForKey(id);
	}
	
	/**
	 * The name must not be null, because equals is called on it before any lookup and a null name
	 * throws NullPointerException.
	 */
	public static int getId(String name)	
	{
		// Two alternate names are translated to the fields whose ids they share.
		// getId("CAT_PWM_ACTIVE") resolves like "CAT_PWM_INFO" and yields 180, and
		// "ROTATION_DOWNRAMP_THRESHOLD" resolves like "PWM_FEEDER_INFO" and yields 125.
		if (name.equals("CAT_PWM_ACTIVE"))
		{
			name = "CAT_PWM_INFO";
		}
		else if (name.equals("ROTATION_DOWNRAMP_THRESHOLD"))
		{
			name = "PWM_FEEDER_INFO";
		}

		// The lookup runs twice: once to test for a missing name, which gives -1, and once to
		// return the Integer, which is unboxed to int.
		if (parameterIntNameBiMap.getKeyForValue(name)!=null)
		{
			return parameterIntNameBiMap.getKeyForValue(name);
		}
		else
		{
			return -1;
		}
	}	
}
