/*
 * Groups the integer codes that name the function an input can be assigned to, split into digital,
 * analog and analog shift functions.
 */
package se.alretra.microconf.system.model;

public interface ISystemParameterValues {

	/**
	 * Codes run from 0 to 28 without gaps, and NOT_ACTIVE sits at 13 rather than at either end.
	 */
	interface IDigitalFunctions {
		// Functions combined with digital inputs
		int EXTRA1_A = 0;
		int EXTRA1_B = 1;
		int EXTRA2_A = 2;
		int EXTRA2_B = 3;
		int SHIFT_JR1 = 4;
		int SHIFT_JL1 = 5;
		int EXTRA1_AND_EXTRA2_A = 6;
		int EXTRA1_AND_EXTRA2_B = 7;
		int MENU_LOGIN = 8;
		int SHIFT_JR2 = 9;
		int SHIFT_JL2 = 10;
		int SHIFT_JR3 = 11;
		int SHIFT_JL3 = 12;
		int NOT_ACTIVE = 13;
		int PWM2 = 14;
		int TOOL_CHANGE = 15;
		int EXPANSION2A = 16;
		int EXPANSION2B = 17;
		int PWM6_A = 18;
		int PWM6_B = 19;
		int FORCE_DOUBLE_FEEDER = 20;
		int PWM5_A = 21;
		int PWM5_B = 22;
		int ENABLE_CAN_REMOTE_CONTROL = 23;
		int DI_GPB1_CAN_REMOTE_CONTROL = 24;
		int DI_GPB2_CAN_REMOTE_CONTROL = 25;
		int DI_GPB2_QSC_PRESSUREL = 26;
		int DI_FEEDER_SWAP = 27;
		int CONSTANT_FLOW = 28;

	}

	/**
	 * Numbering starts at 1, so 0 names no analog function in this group.
	 */
	interface IAnalogFunctions {
		// Functions combined with analog inputs

		int ROTATION = 1;
		int TILT = 2;
		int EXTRA1 = 3;
		int EXTRA2 = 4;
		int EXTRA1_AND_EXTRA2 = 5;
		int CRAWLER_TURN_JOYSTICK = 6;
		int CRAWLER_FORWARD_JOYSTICK = 7;
		int PWM5 = 8;
		int PWM6 = 9;
		int PWM2 = 10;

		int EM_TRACK_DIRECTION = 11;
		int EM_TRACK_ROTATION = 12;

		int TRAVEL_PEDAL_LEFT = 13;
		int TRAVEL_PEDAL_RIGHT = 14;

	}

	/**
	 * Numbering restarts at 0, so the same number means a different function in each nested group.
	 */
	interface IShiftFunctions {
		// Shift functions combined with analog inputs

		int SHIFT_IN_EXTRA1 = 0;
		int SHIFT_IN_EXTRA2 = 1;
		int SHIFT_IN_EXTRA1_AND_EXTRA2 = 2;
		int SHIFT_IN_EXPANSION_2 = 3;
		int SHIFT_IN_EXPANSION1 = 4;
		int SHIFT_IN_PWM2 = 5;
		int SHIFT_IN_PWM5 = 6;
		int SHIFT_IN_PWM6 = 7;
		int SHIFT_IN_PWM7_A_B = 8;
		int SHIFT_IN_PWM8_A_B = 9;
	}

}
