/*
 * Maps named settings onto bit fields packed into entries of the parameter int array. Each nested
 * class stands for one entry: its index constant picks the entry, and each SubParameter constant
 * names one field inside it, built once at class load with that same index. The joystick inversion
 * classes instead build their SubParameters on each call, shifting the offset by the selected
 * user. Classes are not kept in index order, so finding a free index means checking every index
 * constant.
 */
package se.alretra.microconf.system.model;

import se.alretra.microconf.system.util.AbstractParameter;
import se.alretra.microconf.system.util.SubParameter;

/**
 * 
 * Describes how to get the info from the corresponding parameter in the int array.
 * Each nested class indicates
 * 1.	<code>index</code> of the parameter that holds the data.
 * 2. 	for each bit field, its bit offset (first <code>SubParameter</code> argument)
 * 3.	for each bit field, its number of bits (second <code>SubParameter</code> argument)
 * 
 * @category SystemAbstraction
 *
 */

public class ParameterAbstraction {
	
	/**
	 * Entry 90 maps only two flags, enabled at bit 0 and inhibitWhenAcive at bit 1; its other bits
	 * are not mapped here.
	 */
	public static class INHIBIT_SIGNAL_SETTINGS extends AbstractParameter {
		public static final int index = 90;
		public static final SubParameter enabled = new SubParameter(0, 1, index);
		public static final SubParameter inhibitWhenAcive = new SubParameter(1, 1, index);
	}

	public static class PWM2_ENABLED extends AbstractParameter {
		public static final int index = 93;
		public static final SubParameter enabled = new SubParameter(0, 1, index);
		public static final SubParameter simultaneouslyModeActive = new SubParameter(1, 1, index);
	}
	
	/**
	 * Fields are listed out of bit order. pwm5InputChannel uses bits 0-3 and pwm6InputChannel bits
	 * 4-7, each holding 0 to 15. pwmStartupProcedureDisabled is bit 13 and pwmFeederenabled bit
	 * 15, while bits 8-12 and 14 are not mapped here.
	 */
	public static class PWM_FEEDER_INFO extends AbstractParameter {
		public static final int index = 125;
		public static final SubParameter pwmFeederenabled = new SubParameter(15, 1, index);
		public static final SubParameter pwm5InputChannel = new SubParameter( 0, 4, index);
		public static final SubParameter pwm6InputChannel= new SubParameter( 4, 4, index);
		public static final SubParameter pwmStartupProcedureDisabled = new SubParameter( 13, 1, index);
	}
	
	/**
	 * Bit 0 of entry 180 is not mapped. deadBand spans bits 3-8 and max bits 9-14, so each holds 0
	 * to 63.
	 */
	public static class CAT_PWM_INFO extends AbstractParameter{
		public static final int index = 180;
		public static final SubParameter pwm5Enabled          = new SubParameter( 1, 1, index);
		public static final SubParameter pwm6Enabled          = new SubParameter( 2, 1, index);
		public static final SubParameter deadBand             = new SubParameter( 3, 6, index);
		public static final SubParameter max                  = new SubParameter( 9, 6, index);
	}

	/**
	 * Each user owns a block of five bits starting at 5 × selectedUser, and only the first three
	 * are used, for LA1 to LA3. The RIGHT class uses the same layout in entry 173.
	 */
	public static class LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION extends AbstractParameter{
		public static final int index = 172;
		
		/**
		 * @param selectedUser user index
		 * @return SubParameter for LA1 inversion
		 */
		public static SubParameter getLa1SubParameter(int selectedUser){
			// A new SubParameter is made on every call, and selectedUser is not range-checked
			// here. For user 2 the LA1 bit is 0 + 10 = 10.
			return new SubParameter(0 + (5 * selectedUser), 1, index);
		}
		/**
		 * @param selectedUser user index
		 * @return SubParameter for LA2 inversion
		 */
		public static SubParameter getLa2SubParameter(int selectedUser){
			return new SubParameter(1 + (5 * selectedUser), 1, index);
		}
		/**
		 * @param selectedUser user index
		 * @return SubParameter for LA3 inversion
		 */
		public static SubParameter getLa3SubParameter(int selectedUser){
			// For user 1 this gives bit 2 + 5 = 7, which leaves bits 8 and 9 of that user's block
			// unused before user 2 starts at bit 10.
			return new SubParameter(2 + (5 * selectedUser), 1, index);
		}
	}

	public static class RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION extends AbstractParameter{
		public static final int index = 173;
		
		/**
		 * @param selectedUser user index
		 * @return SubParameter for RA1 inversion
		 */
		public static SubParameter getRa1SubParameter(int selectedUser){
			// Uses the same per-user offset as the left joystick: user 0 gets bits 0-2 and user 1
			// gets bits 5-7.
			return new SubParameter(0 + (5 * selectedUser), 1, index);
		}
		/**
		 * @param selectedUser user index
		 * @return SubParameter for RA2 inversion
		 */
		public static SubParameter getRa2SubParameter(int selectedUser){
			return new SubParameter(1 + (5 * selectedUser), 1, index);
		}
		/**
		 * @param selectedUser user index
		 * @return SubParameter for RA3 inversion
		 */
		public static SubParameter getRa3SubParameter(int selectedUser){
			return new SubParameter(2 + (5 * selectedUser), 1, index);
		}
	}

	/**
	 * Left and right inputs alternate, so left fields sit on the even bits 0, 2 and 4 and right
	 * fields on the odd bits 1, 3 and 5. JOYSTICK_BUTTON_VALUES repeats this layout in entry 29.
	 */
	public static class JOYSTICK_DI_VALUES extends AbstractParameter{
		public static final int index = 8;
		
		public static final SubParameter LD1 = new SubParameter(0,  1, index);
		public static final SubParameter RD1 = new SubParameter(1,  1, index);
		public static final SubParameter LD2 = new SubParameter(2,  1, index);
		public static final SubParameter RD2 = new SubParameter(3,  1, index);
		public static final SubParameter LD3 = new SubParameter(4,  1, index);
		public static final SubParameter RD3 = new SubParameter(5,  1, index);
	}

	public static class JOYSTICK_BUTTON_VALUES extends AbstractParameter{
		public static final int index = 29;
		
		public static final SubParameter LD1 = new SubParameter(0,  1, index);
		public static final SubParameter RD1 = new SubParameter(1,  1, index);
		public static final SubParameter LD2 = new SubParameter(2,  1, index);
		public static final SubParameter RD2 = new SubParameter(3,  1, index);
		public static final SubParameter LD3 = new SubParameter(4,  1, index);
		public static final SubParameter RD3 = new SubParameter(5,  1, index);
	}
	
	public static class CONTROL_VALVE_CONFIGURATION extends AbstractParameter {
		public final static int index = 63;
		public final static SubParameter enabled = new SubParameter(0, 1, index);
		public final static SubParameter catPwmMode = new SubParameter(1, 1, index);
	}
	
	/**
	 * The eight fields tile bits 0-15 with no gap. Flags sit at bits 0, 1 and 2, and the two user
	 * fields use bits 3-4 and 5-6 (values 0 to 3). The two tool fields use bits 7-10 and 11-14
	 * (values 0 to 15), and the direction flag is bit 15.
	 */
	public static class FEEDER_SWAP_INFO extends AbstractParameter{
		public final static int index = 181;
		public final static SubParameter unlocked = new SubParameter(0, 1, index);
		public final static SubParameter active = new SubParameter(1, 1, index);
		public final static SubParameter inputIsLeftFlag = new SubParameter(2, 1, index);
		public final static SubParameter selectedUserActive = new SubParameter(3, 2, index);
		public final static SubParameter selectedUserInactive = new SubParameter(5, 2, index);
		public final static SubParameter selectedToolActive = new SubParameter(7, 4, index);
		public final static SubParameter selectedToolInactive =  new SubParameter(11, 4, index);
		public final static SubParameter selectedDirectionAfterSwopIsA = new SubParameter(15, 1, index);
	}
	
	public static class VOLVO_SPECIAL_CONTROL_INFO extends AbstractParameter{
		public final static int index = 193;
		//Values to store in adress specified by value's ordinal() in enum
		public enum VolvoSpecialType {
			VOLVO_EC_55,
			VOLVO_EC_35,
			NOT_ACTIVE,
		}
		
		public final static SubParameter EC_55_enabled = new SubParameter(VolvoSpecialType.VOLVO_EC_55.ordinal(), 1, index);
		public final static SubParameter EC_35_enabled = new SubParameter(VolvoSpecialType.VOLVO_EC_35.ordinal(), 1, index);
	}
	
	/**
	 * Entries 194 and 195 share one layout: the minimum current in bits 0-7 and the maximum in
	 * bits 8-15, each 0 to 255. Entry 194 holds channel A and entry 195 channel B.
	 */
	public static class SPECIAL_CONTROL_PARAMETER_1_VOLVOEC_CURRENT extends AbstractParameter{
		public final static int index = 194;
		public final static SubParameter minCurrentA = new SubParameter(0, 8, index);
		public final static SubParameter maxCurrentA = new SubParameter(8, 8, index);
	}
	
	public static class SPECIAL_CONTROL_PARAMETER_2_VOLVOEC_CURRENT extends AbstractParameter{
		public final static int index = 195;
		public final static SubParameter minCurrentB = new SubParameter(0, 8, index);
		public final static SubParameter maxCurrentB = new SubParameter(8, 8, index);
	}
	
	/**
	 * Bits 0-3 hold the four calibration state flags, min then max for A and then for B. upRamp
	 * uses bits 4-9 and downRamp bits 10-15, each 0 to 63.
	 */
	public static class SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION extends AbstractParameter{
		public final static int index = 196;
		public final static SubParameter minCalibrationStateA    = new SubParameter( 0, 1, index);
		public final static SubParameter maxCalibrationStateA    = new SubParameter( 1, 1, index);
		public final static SubParameter minCalibrationStateB    = new SubParameter( 2, 1, index);
		public final static SubParameter maxCalibrationStateB    = new SubParameter( 3, 1, index);
		public final static SubParameter upRamp   = new SubParameter( 4, 6, index);
		public final static SubParameter downRamp = new SubParameter(10, 6, index);
	}
	
	public static class SPECIAL_CONTROL_PARAMETER_4_VOLVOEC_MISC extends AbstractParameter{
		public final static int index = 197;
		public final static SubParameter direction = new SubParameter(0, 1, index);
	}
	
	public static class PWM2_AS_CV_OUT_INFO extends AbstractParameter{
		public final static int index = 199;
		public final static SubParameter enabled = new SubParameter(0,  1,  index);
		public final static SubParameter advancedModeEnabled = new SubParameter(1,  1,  index);
		public final static SubParameter output =  new SubParameter(2,  2,  index);
	}
	
	/**
	 * The offsets are split over entries 200 and 202 rather than 200 and 201, since 201 belongs to
	 * AUTOCONTROL. offset1 and offset3 are low bytes (bits 0-7), and offset2 and offset4 are high
	 * bytes (bits 8-15).
	 */
	public static class PWM2_AS_CV_OUT_OFFSETS_1 extends AbstractParameter{
		public final static int index = 200;
		public final static SubParameter offset1 =  new SubParameter(0,  8,  index);
		public final static SubParameter offset2 =  new SubParameter(8,  8,  index);
	}
	
	public static class PWM2_AS_CV_OUT_OFFSETS_2 extends AbstractParameter{
		public final static int index = 202;
		public final static SubParameter offset3 =  new SubParameter(0,  8,  index);
		public final static SubParameter offset4 =  new SubParameter(8,  8,  index);
	}
	
	public static class AUTOCONTROL extends AbstractParameter{
		public final static int index = 201;

		public final static SubParameter enabled                      = new SubParameter( 0, 1, index);
		public final static SubParameter restrictionTiltRotatorEnabled= new SubParameter( 1, 1, index);
		public final static SubParameter controlTiltRotatorEnabled    = new SubParameter( 2, 1, index);
		public final static SubParameter controlBoomEnabled           = new SubParameter( 3, 1, index);
		public final static SubParameter controlBucketEnabled         = new SubParameter( 4, 1, index);
		public final static SubParameter boomBucketOutputsOnExpansionModule = new SubParameter( 5, 1, index);
		public final static SubParameter controlShearEnabled          = new SubParameter( 6, 1, index);
	}

	/**
	 * Flags use bits 0-5, bits 6-10 are not mapped, and constantFlowButtonIndex takes bits 11-15
	 * for a value of 0 to 31.
	 */
	public static class CONSTANT_FLOW_SETTINGS extends AbstractParameter {

		public final static int index = 219;
		public final static SubParameter unlockedInMconf = new SubParameter(0, 1, index);
		public final static SubParameter enabled = new SubParameter(1, 1, index);
		public final static SubParameter extra1 = new SubParameter(2, 1, index);
		public final static SubParameter extra2 = new SubParameter(3, 1, index);
		public final static SubParameter pwm5 = new SubParameter(4, 1, index);
		public final static SubParameter pwm6 = new SubParameter(5, 1, index);
		public final static SubParameter constantFlowButtonIndex = new SubParameter(11, 5, index);

	}

	public static class CRAWLER_PWM_5_6_SETTINGS extends AbstractParameter {

		public final static int index = 221;
		public final static SubParameter enabled = new SubParameter(0, 1, index);

	}

	/**
	 * type spans bits 1-3 (values 0 to 7), which leaves bit 4 unmapped between it and
	 * canJoystickEnabled at bit 5.
	 */
	public static class CAN_CONTROLS_SETTINGS extends AbstractParameter {

		public final static int index = 222;
		public final static SubParameter active = new SubParameter(0, 1, index);
		public final static SubParameter type = new SubParameter(1,3, index);
		public final static SubParameter canJoystickEnabled = new SubParameter(5, 1, index);
		public final static SubParameter canFeederEnabled = new SubParameter(6,1,index);
		public final static SubParameter dtcEnabled = new SubParameter(7,1,index);

	}

	/**
	 * soft uses the low byte and normal the high byte of entry 223, each 0 to 255, although the
	 * class name mentions only soft.
	 */
	public static class AGW_FEEDER_RESPONSE_RATIO_SOFT extends AbstractParameter {

		public final static int index = 223;
		public final static SubParameter soft = new SubParameter(0, 8, index);
		public final static SubParameter normal = new SubParameter(8,8,index);

	}

	/**
	 * Entry 91 holds four 4-bit fields, one per PWM output 1 to 4, at offsets 0, 4, 8 and 12. Each
	 * takes 0 to 15, and together they fill bits 0-15.
	 */
	public static class EXPANSION_CURRENT_CONTROLLER_MODE extends AbstractParameter {

		public final static int index = 91;

		public final static SubParameter pwm1PDiv = new SubParameter(0, 4, index);
		public final static SubParameter pwm2PDiv = new SubParameter(4, 4, index);
		public final static SubParameter pwm3PDiv = new SubParameter(8, 4, index);
		public final static SubParameter pwm4PDiv = new SubParameter(12, 4, index);

	}
	
	public static class CAT_PWM_POLARITY_SETTINGS extends AbstractParameter {
		public final static int index = 224;

		public final static SubParameter enabled = new SubParameter(0, 1, index);
	}
}
