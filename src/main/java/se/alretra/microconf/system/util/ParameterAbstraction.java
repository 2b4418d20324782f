/*
 * Describes values packed into numbered parameters. Each nested class holds a parameter index and
 * SubParameter fields. Their arguments read as start bit (counted from the right), width in bits,
 * and that same index. Adjacent fields chain: in FEEDER_SWAP_INFO, 0+1, 1+1, 2+1, 3+2, 5+2, 7+4
 * and 11+4 cover bits 0 to 14. The two joystick inversion classes build SubParameters per call
 * from a user number instead of holding constants.
 */
package se.alretra.microconf.system.util;

/**
 * Each inner class describes one parameter index and the bit fields packed into it.
 *
 *All values are packed from the right
 */
public class ParameterAbstraction {

	public static class INHIBIT_SIGNAL_SETTINGS extends AbstractParameter {

		public static final int index = 90;
		/**
		 * Two one-bit flags at bits 0 and 1.
		 */
		public static final SubParameter enabled = new SubParameter(0, 1, index);
		public static final SubParameter inhibitWhenAcive = new SubParameter(1, 1, index);
	}

	public static class PWM2_ENABLED extends AbstractParameter {

		public static final int index = 93;
		public static final SubParameter enabled = new SubParameter(0, 1, index);
		public static final SubParameter simultaneouslyModeActive = new SubParameter(1, 1, index);
	}

	public static class PWM_FEEDER_INFO extends AbstractParameter {
		public static final int index = 125;

		/**
		 * The literal 125 is used rather than index, so both must change together. This flag sits
		 * at bit 15, above the two 4-bit channel fields in bits 0-3 and 4-7.
		 */
		public static final SubParameter pwmFeederenabled = new SubParameter(15, 1, 125);
        public static final SubParameter pwm5InputChannel = new SubParameter(0, 4,	 125);
        public static final SubParameter pwm6InputChannel = new SubParameter(4, 4,	 125);
	}

	public static class CAT_PWM_INFO extends AbstractParameter {

		public static final int index = 180;
		/**
		 * Only bits 1 and 2 are defined here.
		 */
		public static final SubParameter pwm5Enabled = new SubParameter(1, 1, 180);
		public static final SubParameter pwm6Enabled = new SubParameter(2, 1, 180);
	}

	public static class LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION extends AbstractParameter {
		public static final int index = 172;

		/**
		 * Each user gets a five-bit block and these getters use its first three bits. For example,
		 * selectedUser 2 gives bits 10, 11 and 12. The literal 172 must match index.
		 */
		public static SubParameter getLa1SubParameter(int selectedUser) {
			return new SubParameter( 5*selectedUser,
					1,
					172);
		}

		public static SubParameter getLa2SubParameter(int selectedUser) {
            return new SubParameter( 1 + 5*selectedUser,
            		1,
            		172);
		}

        public static SubParameter getLa3SubParameter(int selectedUser) {
            return new SubParameter( 2 + 5*selectedUser,
            		1,
            		172);
		}
	}

	public static class RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION extends AbstractParameter {
		public static final int index = 173;

        /**
         * Same five-bits-per-user layout as the left joystick, on parameter 173.
         */
        public static SubParameter getRa1SubParameter(int selectedUser) {
            return new SubParameter( 5*selectedUser,
            		1,
            		173);
		}

        public static SubParameter getRa2SubParameter(int selectedUser) {
            return new SubParameter( 1 + 5*selectedUser,
            		1,
            		173);
		}

        public static SubParameter getRa3SubParameter(int selectedUser) {
            return new SubParameter( 2 + 5*selectedUser,
            		1,
            		173);
		}
	}

	public static class JOYSTICK_DI_VALUES extends AbstractParameter {

		public static final int index = 8;
		/**
		 * Left and right inputs alternate: L on bits 0, 2 and 4, R on bits 1, 3 and 5.
		 */
		public static final SubParameter LD1 = new SubParameter(0, 1, index);
		public static final SubParameter RD1 = new SubParameter(1, 1, index);
		public static final SubParameter LD2 = new SubParameter(2, 1, index);
		public static final SubParameter RD2 = new SubParameter(3, 1, index);
		public static final SubParameter LD3 = new SubParameter(4, 1, index);
		public static final SubParameter RD3 = new SubParameter(5, 1, index);
	}

	public static class CONTROL_VALVE_CONFIGURATION extends AbstractParameter {

		public static final int index = 63;
		public static final SubParameter enabled = new SubParameter(0, 1, index);
		public static final SubParameter catPwmMode = new SubParameter(1, 1, index);
	}

	public static class FEEDER_SWAP_INFO extends AbstractParameter {

		public static final int index = 181;
		public static final SubParameter unlocked = new SubParameter(0, 1, index);
		public static final SubParameter active = new SubParameter(1, 1, index);
		public static final SubParameter inputIsLeftFlag = new SubParameter(2, 1, index);
		/**
		 * Two-bit user fields hold 0 to 3, and four-bit tool fields hold 0 to 15.
		 */
		public static final SubParameter selectedUserActive = new SubParameter(3, 2, index);
		public static final SubParameter selectedUserInactive = new SubParameter(5, 2, index);
		public static final SubParameter selectedToolActive = new SubParameter(7, 4, index);
		public static final SubParameter selectedToolInactive = new SubParameter(11, 4, index);
	}

	public static class SPECIAL_CONTROL_PARAMETER_1_VOLVOEC_CURRENT extends AbstractParameter {
		public static final int index = 194;

		/**
		 * The low byte holds the minimum and the high byte the maximum, each 0 to 255.
		 */
		public static final SubParameter minCurrentA = new SubParameter(0, 8, index);
		public static final SubParameter maxCurrentA = new SubParameter(8, 8, index);
	}

	public static class SPECIAL_CONTROL_PARAMETER_2_VOLVOEC_CURRENT extends AbstractParameter {

		public static final int index = 195;
		public static final SubParameter minCurrentB = new SubParameter(0, 8, index);
		/**
		 * Same byte split as parameter 194, for the B side.
		 */
		public static final SubParameter maxCurrentB = new SubParameter(8, 8, index);
	}

	public static class SPECIAL_CONTROL_PARAMETER_3_VOLVOEC_CALIBRATION extends AbstractParameter {

		public static final int index = 196;
		public static final SubParameter minCalibrationStateA = new SubParameter(0, 1, index);
		public static final SubParameter maxCalibrationStateA = new SubParameter(1, 1, index);
		public static final SubParameter minCalibrationStateB = new SubParameter(2, 1, index);
		public static final SubParameter maxCalibrationStateB = new SubParameter(3, 1, index);
		/**
		 * Four one-bit states fill bits 0-3. Two 6-bit ramps (0 to 63) follow at bits 4-9 and
		 * 10-15, using all 16 bits.
		 */
		public static final SubParameter upRamp = new SubParameter(4, 6, index);
		public static final SubParameter downRamp = new SubParameter(10, 6, index);
	}

	public static class SPECIAL_CONTROL_PARAMETER_4_VOLVOEC_MISC extends AbstractParameter {

		public static final int index = 197;
		/**
		 * Only bit 0 is defined.
		 */
		public static final SubParameter direction = new SubParameter(0, 1, index);
	}



    public static class QSAFE_PARAMETERS extends AbstractParameter {

        public static final int index = 201;
        public static final SubParameter sensor1NC = new SubParameter(0, 1, index);
        public static final SubParameter sensor2NC = new SubParameter(1, 1, index);
        /**
         * The 3-bit fields at bits 2-4, 5-7 and 8-10 each hold 0 to 7.
         */
        public static final SubParameter AlarmOutput = new SubParameter(2, 3, index);
        public static final SubParameter PressureReduction = new SubParameter(5, 3, index);
        public static final SubParameter GroundContactIndicator = new SubParameter(8, 3, index);
    }
}
