/*
 * Translates between the input-mapping controllers and the numeric model parameters in both
 * directions. The write methods pack each controller's per-user selections into parameters. Users
 * 0..2 share one value, five bits per user, and user slot 3 (the shear user) goes into separate
 * bit flags and codes. The update methods decode the same parameters back onto controllers. The
 * shear-user branches depend on the latest UnlockedFunctionInfo from the
 * EnabledFunctionController, and every method needs RegisterModel to have been called first.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.util.Map;

import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogInputTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.ParameterAbstraction;
import se.alretra.microconf.system.model.modelLogic;
import se.alretra.microconf.system.util.SubParameter;
import se.alretra.microconf.system.util.SystemMaskUtils;
import se.alretra.microconf.system.util.event.IListener;

/**
 * Class for setting model parameters from controllers and setting controllers
 * from parameters. The translation between the function enums and the model
 * parameter values is done here as well.
 * 
 */

public class InputMapingparameterWriter {
	/**
	 * Set only by RegisterModel; every read and write goes through it, so RegisterModel must come
	 * before any other public call.
	 */
	private IModel model;
	/**
	 * Latest event from the EnabledFunctionController, null until the first event arrives; the
	 * shear-user paths in the write methods check for null before using it.
	 */
	private EnabledFunctionController.UnlockedFunctionInfo enabledFunctionInfo;

	public InputMapingparameterWriter(EnabledFunctionController enabledFunctionController) {
		// Keeps enabledFunctionInfo current; the cast assumes every event from this controller is
		// an UnlockedFunctionInfo.
		enabledFunctionController.addListener(new IListener() {

			@Override
			public void eventOccured(Object event) {

				enabledFunctionInfo = (EnabledFunctionController.UnlockedFunctionInfo) event;
			}
		});

	}

	public void RegisterModel(IModel model) {
		this.model = model;
	}

	/**
	 * Writes the functions of the standard users and, unless the PWM feeder is
	 * enabled, the shear user's double feeder and expansion 2 parameters.
	 * 
	 * @param input
	 */
	public void writeAnalogInputParameters(AnalogInputController input, IModelListener modelListener) {
		int value = 0;
		// Packs one code per user, user i at bit i*5 (multiplication binds before the shift); e.g.
		// TILT (2) for user 0, EXTRA1 (3) for user 1, NOT_SELECTED (0) for user 2 gives 2 | 3<<5 =
		// 98.
		for (int i = 0; i < 3; i++) {
			value |= (parameterValueFromAnalogFunctionTypeEnum(input.getSelectedFunction(i)) << i * 5);
		}
		// Only users 0..2 go into this parameter; slot 3 is stored through parameters 182 and 96
		// below.
		model.setParameter(input.getParameterIndex(), value, true);
		if (enabledFunctionInfo != null) {
			// Parameter 182 keeps each input's shear double-feeder flag on an even bit (LA1 bit 0
			// up to RA3 bit 10) and its shear inversion on the odd bit above it.
			if (!enabledFunctionInfo.pwmFeederEnabled) {
				// Handle double feeders
				model.setParameter(182, generateDoubleFeederAnalogMask(model.getParameter(182), input), true, modelListener);
				// Parameter 96 holds a single input code; it is cleared only when it still names
				// this input, so deselecting on one input leaves another input's claim intact.
				if (input.getSelectedFunction(3) == AnalogFunctionTypes.EXPANSION2_SHEAR)
					model.setParameter(96, getExpansion2ShearParameterValue(input.getInput()), true, modelListener);
				else {
					if (model.getParameter(96) == getExpansion2ShearParameterValue(input.getInput()))
						model.setParameter(96, 0, true, modelListener);

				}

			}
		}
		// Skipped while enabledFunctionInfo is null, since it needs
		// enabledFunctionInfo.selectedUser.
		if (enabledFunctionInfo != null)
			setPwmDoubleFeederParameter(model, input, modelListener);

	}

	/**
	 * Codes 1..6 stand for LA1..RA3 and 0 for any other input; parseExpansion2InShearPArameter
	 * reverses this, mapping 0 to null.
	 */
	private int getExpansion2ShearParameterValue(AnalogInputTypes input) {
		switch (input) {
		case LA1:
			return 1;
		case LA2:
			return 2;
		case LA3:
			return 3;
		case RA1:
			return 4;
		case RA2:
			return 5;
		case RA3:
			return 6;

		default:
			return 0;
		}
	}

	public void writeShiftFunctionPArameter(AnalogShiftInputController shiftFunction) {
		// Shift parameters are 83..88 for LA1..RA3; any other input yields -1.
		int index = analogInputToShiftFunctionParameterIndex(shiftFunction.getInput());
		int value = 0;
		for (int i = 0; i < 3; i++) {
			// Unselected functions give 0x1F, filling their five-bit field; e.g. only PWM2 (5) for
			// user 1 gives 0x1F | 5<<5 | 0x1F<<10 = 31935.
			value |= (analogFunctionToShiftParameterValue(shiftFunction.getSelectedFunction(i)) << i * 5);
			SubParameter inversionParameter = getShiftInversionSubParameterFromAnalogInput(
					shiftFunction.getInput(), i);
			// Shift inversion is not packed into the value; each user's flag has its own
			// subparameter, written on every pass.
			model.setSubParameter(inversionParameter, shiftFunction.isInverted(i));

		}
		model.setParameter(index, value, true);

	}

	public void writeDigitalInputParameters(DigitalInputController input) {
		// Standard-user functions use the same five-bit-per-user packing as the analog writer, at
		// parameters 78..82.
		int index = digitalInputTypeToStandardUserDigitalFunctionParameterIndex(input.getInput());
		int value = 0;
		for (int i = 0; i < 3; i++) {
			value |= (digitalFunctionTypeEnumToParametrValueForStandardUser(input.getSelectedFunction(i)) << i * 5);
		}
		model.setParameter(index, value, true);
		// Like the analog writer, the shear parameter is left untouched while enabledFunctionInfo is null.
		if (enabledFunctionInfo != null && !enabledFunctionInfo.pwmFeederEnabled) {

		
			// Read-modify-write: only bits 13 and 14 of the shear parameter change, so its other
			// bits survive.
			index = digitalInputTypeToSheardUserDigitalFunctionParameterIndex(input.getInput());
			value = model.getParameter(index);
			// Bit 14 marks DIGITAL_DOUBLE_FEEDER and bit 13 TOOL_CHANGE, and at most one is left
			// set; e.g. 0x2000 with double feeder selected becomes 0x4000.
			if(input.getSelectedFunction(3) == DigitalFunctionTypes.DIGITAL_DOUBLE_FEEDER){
				value |= 1 << 14;
				value &= ~(1 << 13);
			}else if(input.getSelectedFunction(3) == DigitalFunctionTypes.TOOL_CHANGE){
				value |= 1 << 13;
				value &= ~(1 << 14);
			}else{
				value &= ~(1 << 14);
				value &= ~(1 << 13);
			}
			model.setParameter(index, value, true);
		}
	}

	/**
	 * Decodes with the inverse of analogFunctionToShiftParameterValue; the stored 0x1F, like any
	 * code above 9, reads back as NOT_SELECTED.
	 */
	public void updateShiftControllerFromParameterValue(AnalogShiftInputController controller, int index) {
		int value = model.getParameter(index);
		for (int i = 0; i < 3; i++) {
			int parsedValue = SystemMaskUtils.unmaskDriver(i, value);
			AnalogFunctionTypes analogFunctionTypes;
			switch (parsedValue) {
			case 0:
				analogFunctionTypes = AnalogFunctionTypes.EXTRA1;
				break;
			case 1:
				analogFunctionTypes = AnalogFunctionTypes.EXTRA2;
				break;
			case 2:
				analogFunctionTypes = AnalogFunctionTypes.EXTRA1_AND_EXTRA2;
				break;
			case 3:
				analogFunctionTypes = AnalogFunctionTypes.EXPANSION2;
				break;
			case 4:
				analogFunctionTypes = AnalogFunctionTypes.EXPANSION1;
				break;

			case 5:
				analogFunctionTypes = AnalogFunctionTypes.PWM2;
				break;

			case 6:
				analogFunctionTypes = AnalogFunctionTypes.PWM5;
				break;
			case 7:
				analogFunctionTypes = AnalogFunctionTypes.PWM6;
				break;
			case 8:
				analogFunctionTypes = AnalogFunctionTypes.PWM7_A_B;
				break;
			case 9:
				analogFunctionTypes = AnalogFunctionTypes.PWM8_A_B;
				break;

			default:
				analogFunctionTypes = AnalogFunctionTypes.NOT_SELECTED;
				break;
			}
			controller.setSelectedFunction(analogFunctionTypes, i);
		}
	}

	/**
	 * The map must hold a controller for all six inputs, since each get result is used without a
	 * check.
	 */
	public void updateShiftControllersInversionFromParameter(
			Map<IIntutmapingViewControllerListener.AnalogInputTypes, AnalogShiftInputController> shiftControllerMap) {
		for (int i = 0; i < 3; i++) {

			shiftControllerMap
					.get(IIntutmapingViewControllerListener.AnalogInputTypes.LA1)
					.setInverted(
							model.getSubParameter(ParameterAbstraction.LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getLa1SubParameter(i)) != 0,
							i);
			shiftControllerMap
					.get(IIntutmapingViewControllerListener.AnalogInputTypes.LA2)
					.setInverted(
							model.getSubParameter(ParameterAbstraction.LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getLa2SubParameter(i)) != 0,
							i);
			shiftControllerMap
					.get(IIntutmapingViewControllerListener.AnalogInputTypes.LA3)
					.setInverted(
							model.getSubParameter(ParameterAbstraction.LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getLa3SubParameter(i)) != 0,
							i);
			shiftControllerMap
					.get(IIntutmapingViewControllerListener.AnalogInputTypes.RA1)
					.setInverted(
							model.getSubParameter(ParameterAbstraction.RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getRa1SubParameter(i)) != 0,
							i);
			shiftControllerMap
					.get(IIntutmapingViewControllerListener.AnalogInputTypes.RA2)
					.setInverted(
							model.getSubParameter(ParameterAbstraction.RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getRa2SubParameter(i)) != 0,
							i);
			shiftControllerMap
					.get(IIntutmapingViewControllerListener.AnalogInputTypes.RA3)
					.setInverted(
							model.getSubParameter(ParameterAbstraction.RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getRa3SubParameter(i)) != 0,
							i);
		}

	}

	/**
	 * selectedUser is the user slot passed to the subparameter getters; inputs outside LA1..RA3
	 * return null.
	 */
	private SubParameter getShiftInversionSubParameterFromAnalogInput(AnalogInputTypes input, int selectedUser) {
		switch (input) {
		case LA1:
			return ParameterAbstraction.LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getLa1SubParameter(selectedUser);

		case LA2:
			return ParameterAbstraction.LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getLa2SubParameter(selectedUser);

		case LA3:
			return ParameterAbstraction.LEFT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getLa3SubParameter(selectedUser);

		case RA1:
			return ParameterAbstraction.RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getRa1SubParameter(selectedUser);

		case RA2:
			return ParameterAbstraction.RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getRa2SubParameter(selectedUser);

		case RA3:
			return ParameterAbstraction.RIGHT_JOYSTICK_ANALOG_INPUTS_SHIFT_FUNCTION_INVERSION.getRa3SubParameter(selectedUser);

		default:
			return null;

		}
	}

	/**
	 * Codes 0..9 must match the switch in updateShiftControllerFromParameterValue; NOT_SELECTED
	 * and any other function store 0x1F.
	 */
	private int analogFunctionToShiftParameterValue(AnalogFunctionTypes selectedFunction) {
		switch (selectedFunction) {
		case EXTRA1:
			return 0x0;
		case EXTRA2:
			return 0x1;
		case EXTRA1_AND_EXTRA2:
			return 0x2;
		case EXPANSION2:
			return 0x3;
		case EXPANSION1:
			return 0x4;
		case PWM2:
			return 0x5;
		case PWM5:
			return 0x6;
		case PWM6:
			return 0x7;
		case PWM7_A_B:
			return 0x8;
		case PWM8_A_B:
			return 0x9;
		default:
			return 0x1F;

		}
	}

	private int analogInputToShiftFunctionParameterIndex(AnalogInputTypes input) {
		switch (input) {
		case LA1:
			return 83;

		case LA2:
			return 84;

		case LA3:
			return 85;

		case RA1:
			return 86;
		case RA2:
			return 87;
		case RA3:
			return 88;
		default:
			return -1;
		}
	}

	/**
	 * Codes are not in declaration order and must stay in step with
	 * digitalFunctionParameterValueToTypeEnumStandardUser; an unmapped function is logged and
	 * stored as 0, which reads back as EXTRA1_A.
	 */
	private int digitalFunctionTypeEnumToParametrValueForStandardUser(DigitalFunctionTypes selectedFunction) {
		switch (selectedFunction) {
		case EXTRA1_A:
			return 0;
		case EXTRA1_B:
			return 1;
		case EXTRA2_A:
			return 2;
		case EXTRA2_B:
			return 3;
		case EXTRA1_AND_EXTRA2_A:
			return 6;
		case EXTRA1_AND_EXTRA2_B:
			return 7;
		case SHIFT_LA1:
			return 5;
		case SHIFT_LA2:
			return 10;
		case SHIFT_LA3:
			return 12;
		case SHIFT_RA1:
			return 4;
		case SHIFT_RA2:
			return 9;
		case SHIFT_RA3:
			return 11;
		case PWM2:
			return 14;
		case NOT_SELECTED:
			return 13;
		case TOOL_CHANGE:
			return 15;
		case MENU_LOGIN:
			return 8;
		case EXPANSION_2A:
			return 16;
		case EXPANSION_2B:
			return 17;
		case PWM6A:
			return 18;
		case PWM6B:
			return 19;
		case FORCE_DOUBLE_FEEDER:
			return 20;
		case PWM5A:
			return 21;
		case PWM5B:
			return 22;
		case ENABLE_CAN_REMOTE_CONTROL:
			return 23;
		case AUTO_CONTROL_GPB1:
			return 24;
		case AUTO_CONTROL_GPB2:
			return 25;
		case QSC_PRESSURE:
			return 26;
		case FEEDER_SWAP:
			return 27;
		case CONSTANT_FLOW:
			return 28;
		default:
			System.err.println("FEL FUNCTION!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + selectedFunction.getClass());
			return 0;

		}

	}

	/**
	 * Reverse of the table above; any code outside 0..28 is logged and shown as NOT_SELECTED.
	 */
	private DigitalFunctionTypes digitalFunctionParameterValueToTypeEnumStandardUser(int parameterValue) {
		switch (parameterValue) {
		case 0:
			return DigitalFunctionTypes.EXTRA1_A;
		case 1:
			return DigitalFunctionTypes.EXTRA1_B;
		case 2:
			return DigitalFunctionTypes.EXTRA2_A;
		case 3:
			return DigitalFunctionTypes.EXTRA2_B;
		case 4:
			return DigitalFunctionTypes.SHIFT_RA1;
		case 5:
			return DigitalFunctionTypes.SHIFT_LA1;
		case 6:
			return DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A;
		case 7:
			return DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B;
		case 8:
			return DigitalFunctionTypes.MENU_LOGIN;
		case 9:
			return DigitalFunctionTypes.SHIFT_RA2;
		case 10:
			return DigitalFunctionTypes.SHIFT_LA2;
		case 11:
			return DigitalFunctionTypes.SHIFT_RA3;
		case 12:
			return DigitalFunctionTypes.SHIFT_LA3;
		case 13:
			return DigitalFunctionTypes.NOT_SELECTED;
		case 14:
			return DigitalFunctionTypes.PWM2;
		case 15:
			return DigitalFunctionTypes.TOOL_CHANGE;
		case 16:
			return DigitalFunctionTypes.EXPANSION_2A;
		case 17:
			return DigitalFunctionTypes.EXPANSION_2B;
		case 18:
			return DigitalFunctionTypes.PWM6A;
		case 19:
			return DigitalFunctionTypes.PWM6B;
		case 20:
			return DigitalFunctionTypes.FORCE_DOUBLE_FEEDER;
		case 21:
			return DigitalFunctionTypes.PWM5A;
		case 22:
			return DigitalFunctionTypes.PWM5B;
		case 23:
			return DigitalFunctionTypes.ENABLE_CAN_REMOTE_CONTROL;
		case 24:
			return DigitalFunctionTypes.AUTO_CONTROL_GPB1;
		case 25:
			return DigitalFunctionTypes.AUTO_CONTROL_GPB2;
		case 26:
			return DigitalFunctionTypes.QSC_PRESSURE;
		case 27:
			return DigitalFunctionTypes.FEEDER_SWAP;
		case 28:
			return DigitalFunctionTypes.CONSTANT_FLOW;
		default:
			System.err.println("FEL FUNCTION!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			return DigitalFunctionTypes.NOT_SELECTED;

		}
	}

	/**
	 * Right and left inputs interleave: RD1 78, LD1 79, RD2 80, LD2 81, RD3 82; other inputs fall
	 * back to 0.
	 */
	private int digitalInputTypeToStandardUserDigitalFunctionParameterIndex(DigitalInputTypes input) {
		switch (input) {
		case LD1:
			return 79;
		case LD2:
			return 81;

		case RD1:
			return 78;
		case RD2:
			return 80;
		case RD3:
			return 82;
		default:
			return 0;
		}
	}

	/**
	 * The shear flags for LD1..RD2 sit at 186..189, while RD3 uses 64; other inputs are logged and
	 * fall back to 0.
	 */
	private int digitalInputTypeToSheardUserDigitalFunctionParameterIndex(DigitalInputTypes input) {
		switch (input) {
		case LD1:
			return 186;
		case LD2:
			return 187;

		case RD1:
			return 188;
		case RD2:
			return 189;
		case RD3:
		{
			return 64;
			
		}
		default:{	
			System.err.println("FEL DIGITAL F\u00ef\u00bf\u00bdR SHEAR !!!!!!!!!!!!!!!!!!");
			return 0;
		}
		}
	}

	/**
	 * Each user's inversion flag lands on bit 0 of its five-bit field; e.g. users 0 and 2 inverted
	 * give 1 | 1<<10 = 1025 in parameter 72..77.
	 */
	public void writeAnalogInsversionParameter(AnalogInputController input) {
		int parameterIndex = analogInputInversionParameterFromInputType(input.getInput());
		int value = 0;
		for (int i = 0; i < 3; i++) {
			value |= ((input.isInverted(i) ? 1 : 0) << i * 5);
		}
		model.setParameter(parameterIndex, value, true);
		int bitpos = 0;
		int doublefeederInversionPArameterValue = model.getParameter(182);
		// Odd bits of parameter 182 carry the shear inversion, one bit above the input's
		// double-feeder bit (LA2: flag bit 2, inversion bit 3).
		switch (input.getInput()) {
		case LA1:
			bitpos = 1;
			break;
		case LA2:
			bitpos = 3;
			break;
		case LA3:
			bitpos = 5;
			break;
		case RA1:
			bitpos = 7;
			break;
		case RA2:
			bitpos = 9;
			break;
		case RA3:
			bitpos = 11;
			break;
		}
		// Slot 3's flag is set or cleared in place, leaving the other bits of parameter 182
		// unchanged.
		if (input.isInverted(3)) {
			doublefeederInversionPArameterValue |= (1 << bitpos);
		} else {
			doublefeederInversionPArameterValue &= ~(1 << bitpos);
		}
		model.setParameter(182, doublefeederInversionPArameterValue, true);
	}

	public void updateAnalogInputStandardUserFunctionControllerFromParameter(int index, AnalogInputController input) {
		int value = model.getParameter(index);
		// Callers can pass any changed parameter index; a controller ignores indices other than
		// its own.
		if (index != input.getParameterIndex())
			return;
		for (int i = 0; i < 3; i++) {
			int parsedValue = SystemMaskUtils.unmaskDriver(i, value);
			// The model is passed in because codes 6, 7, 11 and 12 stand for more than one
			// function, chosen by other parameters.
			AnalogFunctionTypes analogFunctionTypes = enumFromParameterValue(parsedValue, model);
			input.setSelectedFunction(analogFunctionTypes, i);
		}

	}

	public void updateDigitalInputStandardUserFunctionControllerFromParameter(int index, DigitalInputController input) {

		int value = model.getParameter(index);

		for (int i = 0; i < 3; i++) {
			int parsedValue = SystemMaskUtils.unmaskDriver(i, value);
			DigitalFunctionTypes function = digitalFunctionParameterValueToTypeEnumStandardUser(parsedValue);
			input.setSelectedFunction(function, i);
		}

		// Functions that are the same in all users are mirrored into slot 3, so the shear user
		// shows what user 0 decoded.
		if (input.getSelectedFunction(0).isSameInAllUsers()) {
			input.setSelectedFunction(input.getSelectedFunction(0), 3);
		}

	}

	public void updateDigitalInputShearFunctionControllerFromParameter(int index, DigitalInputController input) {

		int value = model.getParameter(index);
		// Reads slot 0 from the controller, not from the model, so the standard-user update must
		// run first for this check to see current data.
		if (input.getSelectedFunction(0).isSameInAllUsers()) {
			input.setSelectedFunction(input.getSelectedFunction(0), 3);
		} else {

			// Bit 13 is tested first, so if both bits are set the shear user shows TOOL_CHANGE.
			if ((value & (1 << 13)) != 0) {
				input.setSelectedFunction(DigitalFunctionTypes.TOOL_CHANGE, 3);

			} else {
				if ((value & (1 << 14)) != 0) {
					input.setSelectedFunction(DigitalFunctionTypes.DIGITAL_DOUBLE_FEEDER, 3);
				} else {

					input.setSelectedFunction(DigitalFunctionTypes.NOT_SELECTED, 3);
				}
			}

		}

	}

	public void initAnalogInputStandardUserFunctionControllerFromParameter(AnalogInputController input) {
		// Passes the controller's own index, so the early return in the update never applies.
		updateAnalogInputStandardUserFunctionControllerFromParameter(input.getParameterIndex(), input);
		
	}

	/**
	 * Decides slot 3's function by priority: PWM5 channel, PWM6 channel, double-feeder bit in 182,
	 * then the expansion-2 code in 96; returns null when none match.
	 */
	public AnalogFunctionTypes functionTypeToSet(AnalogInputController input) {
		int pwm5Channel = model.getSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm5InputChannel);
		int pwm6Channel = model.getSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm6InputChannel);
		// Once a channel matches, enabledFunctionInfo is dereferenced, so it must already have
		// been received.
		if (pwm5Channel == pw5FeederChannelFromInputType(input.getInput()) && enabledFunctionInfo.pwm5Enabled)
			return AnalogFunctionTypes.PWM5_DOUBLE_FEEDER;
		if (pwm6Channel == pw5FeederChannelFromInputType(input.getInput()) && enabledFunctionInfo.pwm6Enabled)
			return AnalogFunctionTypes.PWM6_DOUBLE_FEEDER;
		int bitPos = 0;
		switch (input.getInput()) {
		case LA1:
			bitPos = 0;
			break;
		case LA2:
			bitPos = 2;
			break;
		case LA3:
			bitPos = 4;
			break;
		case RA1:
			bitPos = 6;
			break;
		case RA2:
			bitPos = 8;
			break;
		case RA3:
			bitPos = 10;
			break;
		}
		// Uses the even bit of parameter 182, the same layout generateDoubleFeederAnalogMask
		// writes.
		if ((model.getParameter(182) & (1 << bitPos)) != 0) {
			return AnalogFunctionTypes.ANALOG_DOUBLE_FEEDER;
		}

		if (parseExpansion2InShearPArameter(model.getParameter(96)) == input.getInput())
			return AnalogFunctionTypes.EXPANSION2_SHEAR;
		
		return null;
	}

	/**
	 * A null result leaves slot 3 as it was rather than clearing it.
	 */
	public void updateAnalogInputShearUserFunctionFromParameter(AnalogInputController input) {
		AnalogFunctionTypes f = functionTypeToSet(input);
		if(f != null){
			input.setSelectedFunction(f, 3);
		}
		
	}

	/**
	 * Channel numbering shared by the PWM5 and PWM6 subparameters: 0..5 for LA1..RA3, and 6
	 * meaning no input.
	 */
	private int pw5FeederChannelFromInputType(AnalogInputTypes input) {

		switch (input) {
		case LA1:
			return 0;
		case LA2:
			return 1;
		case LA3:
			return 2;
		case RA1:
			return 3;
		case RA2:
			return 4;
		case RA3:
			return 5;
		default:
			return 6; // No input
		}
	}

	/**
	 * Moves the PWM5 and PWM6 feeder channel subparameters to this input when selected and
	 * releases them when slot 3 no longer uses them. It uses the same 0..5 numbering as
	 * pw5FeederChannelFromInputType, where 6 means no input.
	 */
	private void setPwmDoubleFeederParameter(IModel model2, AnalogInputController input, IModelListener src) {
		int funcionValue = 6;
		switch (input.getInput()) {
		case LA1:
			funcionValue = 0;
			break;
		case LA2:
			funcionValue = 1;
			break;
		case LA3:
			funcionValue = 2;
			break;
		case RA1:
			funcionValue = 3;
			break;
		case RA2:
			funcionValue = 4;
			break;
		case RA3:
			funcionValue = 5;
			break;
		}

		// Captured before any write so they reflect which input owned each channel beforehand.
		boolean wasPwm5Input = funcionValue == model.getSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm5InputChannel);
		boolean wasPwm6Input = funcionValue == model.getSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm6InputChannel);

		if (input.getSelectedFunction(enabledFunctionInfo.selectedUser) == AnalogFunctionTypes.PWM5_DOUBLE_FEEDER) {
			model.setSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm5InputChannel, funcionValue, src);
		} else if (input.getSelectedFunction(enabledFunctionInfo.selectedUser) == AnalogFunctionTypes.PWM6_DOUBLE_FEEDER) {

			model.setSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm6InputChannel, funcionValue, src);
		}

		// Releases a channel this input held; e.g. RA2 (4) owned PWM5, and slot 3 now picks
		// ANALOG_DOUBLE_FEEDER, so pwm5InputChannel returns to 6.
		if (wasPwm5Input) {
			if (input.getSelectedFunction(3) != AnalogFunctionTypes.PWM5_DOUBLE_FEEDER)
				model.setSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm5InputChannel, 6, src);
		} 
		
		if (wasPwm6Input) {
			if (input.getSelectedFunction(3) != AnalogFunctionTypes.PWM6_DOUBLE_FEEDER)
				model.setSubParameter(ParameterAbstraction.PWM_FEEDER_INFO.pwm6InputChannel, 6, src);
		}  
	}

	/**
	 * Returns the updated copy of the value in parameter 182; only the input's even bit differs
	 * from the argument.
	 */
	private int generateDoubleFeederAnalogMask(int parameter, AnalogInputController input) {
		int bitPos = 0;
		switch (input.getInput()) {
		case LA1:
			bitPos = 0;
			break;
		case LA2:
			bitPos = 2;
			break;
		case LA3:
			bitPos = 4;
			break;
		case RA1:
			bitPos = 6;
			break;
		case RA2:
			bitPos = 8;
			break;
		case RA3:
			bitPos = 10;
			break;
		}
		// The flag follows the function of enabledFunctionInfo.selectedUser, which must be set.
		if (input.getSelectedFunction(enabledFunctionInfo.selectedUser) == AnalogFunctionTypes.ANALOG_DOUBLE_FEEDER)
			return parameter |= (1 << bitPos);
		else
			return parameter &= ~(1 << bitPos);
	}

	/**
	 * Maps a five-bit code to a function; codes shared by several functions are resolved from
	 * parameters 56, 57, 58 and 60 and from modelLogic.crawlerPwm56Unlocked.
	 */
	private AnalogFunctionTypes enumFromParameterValue(int value, IModel model) {
		switch (value) {
		case 0:
			return AnalogFunctionTypes.NOT_SELECTED;
		case 1:
			return AnalogFunctionTypes.ROTATION;
		case 2:
			return AnalogFunctionTypes.TILT;
		case 3:
			return AnalogFunctionTypes.EXTRA1;
		case 4:
			return AnalogFunctionTypes.EXTRA2;
		case 5:
			return AnalogFunctionTypes.EXTRA1_AND_EXTRA2;
		// Trace for code 7 when parameters 56, 58 and 57 are all 0 and crawlers are locked:
		// nothing returns here or in case 6, so it lands in case 11 and yields EM_TRACKS_DIRECTION
		// if parameter 60 is 0, else PWM7_A_B.
		case 7:
			if (model.getParameter(56) != 0 || modelLogic.crawlerPwm56Unlocked(model))
				return AnalogFunctionTypes.TRACKS_DIRECTION;
			if (model.getParameter(58) != 0)
				return AnalogFunctionTypes.WHEEL;
			else {
				if (model.getParameter(57) != 0)
					return AnalogFunctionTypes.EXPANSION1;
			}
			// no match: continue with the handling of value 6 and then 11
		case 6:
			// Code 6 with parameters 56 and 57 both 0 and crawlers locked also drops into case 11.
			if (model.getParameter(56) != 0 || modelLogic.crawlerPwm56Unlocked(model))
				return AnalogFunctionTypes.TRACKS_ROTATION;
			else {
				if (model.getParameter(57) != 0)
					return AnalogFunctionTypes.EXPANSION2;
			}
		case 11:
			if (model.getParameter(60) == 0)
				return AnalogFunctionTypes.EM_TRACKS_DIRECTION;
			else 
				return AnalogFunctionTypes.PWM7_A_B;
			
		case 8:
			return AnalogFunctionTypes.PWM5;
		case 9:
			return AnalogFunctionTypes.PWM6;
		case 12:
			if(model.getParameter(60) == 0)
				return AnalogFunctionTypes.EM_TRACKS_ROTATION;
			else
				return AnalogFunctionTypes.PWM8_A_B;
			
		case 10:
			return AnalogFunctionTypes.PWM2;

		case 13:
			return AnalogFunctionTypes.TRAVEL_PEDAL_LEFT;

		case 14:
			return AnalogFunctionTypes.TRAVEL_PEDAL_RIGHT;
		default:
			return AnalogFunctionTypes.NOT_SELECTED;

		}
	}

	/**
	 * Several functions share one code, and the read side tells them apart by model parameters;
	 * shear-only functions such as ANALOG_DOUBLE_FEEDER fall to the default and are stored as 0,
	 * the same code as NOT_SELECTED.
	 */
	private int parameterValueFromAnalogFunctionTypeEnum(AnalogFunctionTypes type) {
		switch (type) {
		case NOT_SELECTED:
			return 0;
		case ROTATION:
			return 1;
		case TILT:
			return 2;
		case EXTRA1:
			return 3;
		case EXTRA2:
			return 4;
		case PWM2:
			return 10;
		case EXTRA1_AND_EXTRA2:
			return 5;
		case PWM5:
			return 8;
		case PWM6:
			return 9;
		case EXPANSION2:
		case TRACKS_ROTATION:
			return 6;
		case EXPANSION1:
		case WHEEL:
		case TRACKS_DIRECTION:
			return 7;
		case PWM7_A_B:
		case EM_TRACKS_DIRECTION:
			return 11;
		case PWM8_A_B:
		case EM_TRACKS_ROTATION:
			return 12;
		case TRAVEL_PEDAL_LEFT:
			return 13;
		case TRAVEL_PEDAL_RIGHT:
			return 14;
		default:
			return 0;

		}
	}

	/**
	 * Inversion parameters 72..77 for LA1..RA3; other inputs fall back to 0.
	 */
	private int analogInputInversionParameterFromInputType(AnalogInputTypes input) {

		switch (input) {
		case LA1:
			return 72;
		case LA2:
			return 73;
		case LA3:
			return 74;
		case RA1:
			return 75;
		case RA2:
			return 76;
		case RA3:
			return 77;
		default:
			return 0;
		}

	}

	/**
	 * Any nonzero field counts as inverted, matching the single bit per field that
	 * writeAnalogInsversionParameter writes.
	 */
	public void updateAnalogInversionStandardUserFromParameter(AnalogInputController analogInputController, int index) {
		int value = model.getParameter(index);
		for (int i = 0; i < 3; i++) {

			analogInputController.setInverted(SystemMaskUtils.unmaskDriver(i, value) != 0, i);
		}

	}

	public void updateAnalogInversionShearUserFromParameter(AnalogInputController analogInputController) {

		// Reads only the odd inversion bit of this input in parameter 182 and applies it to slot
		// 3.
		int value = model.getParameter(182);
		int bitpos = 0;
		switch (analogInputController.getInput()) {
		case LA1:
			bitpos = 1;
			break;
		case LA2:
			bitpos = 3;
			break;
		case LA3:
			bitpos = 5;
			break;
		case RA1:
			bitpos = 7;
			break;
		case RA2:
			bitpos = 9;
			break;
		case RA3:
			bitpos = 11;
			break;
		}
		analogInputController.setInverted((value & (1 << bitpos)) != 0, 3);
	}

	/**
	 * A nonzero parameter 190 forces slot 3, the shear user; otherwise parameter 97 gives the user
	 * index as stored.
	 */
	public int updateSelectedUser() {
		if (model.getParameter(190) != 0) {
			return 3;
		} else
			return model.getParameter(97);
	}

	/**
	 * Inverse of getExpansion2ShearParameterValue; 0 or any unknown code gives null, which never
	 * equals an input type in functionTypeToSet.
	 */
	private AnalogInputTypes parseExpansion2InShearPArameter(int value) {

		switch (value) {
		case 1:
			return AnalogInputTypes.LA1;
		case 2:
			return AnalogInputTypes.LA2;
		case 3:
			return AnalogInputTypes.LA3;
		case 4:
			return AnalogInputTypes.RA1;
		case 5:
			return AnalogInputTypes.RA2;
		case 6:
			return AnalogInputTypes.RA3;
		default:
			return null;
		}
	}

}
