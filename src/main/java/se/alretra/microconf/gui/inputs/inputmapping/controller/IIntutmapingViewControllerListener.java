/*
 * Defines the callback contract through which a controller pushes input-mapping state to a view:
 * lists of selectable functions, the current selection per input, user and joystick changes, and
 * checkbox enable and feedback states. The nested enums name the physical digital and analog
 * inputs and the functions that can be mapped to them. Each function constant carries a resource
 * key and flags. ConflictLogic pairs functions that must not be selected together and answers one
 * query at a time through check, with no state beyond its constructor-filled table.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.util.List;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;

public interface IIntutmapingViewControllerListener {

	public void SelectableDigitalFunctionsChangedForUnSafeButtons(
			List<DigitalFunctionTypes> digitalFunctionsList);

	public void SelectableDigitalFunctionsChangedForSafeButtons(
			List<DigitalFunctionTypes> digitalFunctionsList);

	public void SelectableAnalogFunctionsChanged(
			List<AnalogFunctionTypes> analogFunctionsList);

	/**
	 * Shift functions are passed as AnalogFunctionTypes values, not as the SHIFT_* constants of
	 * DigitalFunctionTypes.
	 */
	public void SelectableShiftunctionsChanged(
			List<AnalogFunctionTypes> analogFunctionsList);

	public void SelectedAnalogFunctionChanged(AnalogInputTypes selectedAInput,
			AnalogFunctionTypes selectedFunction, boolean isShiftActive);

	public void SelectedDigitalFunctionChanged(
			DigitalInputTypes selectedDInput,
			DigitalFunctionTypes selectedDFunction, boolean invert);

	/**
	 * The selected shift function is an analog function tied to a digital input, matching the list
	 * type used by SelectableShiftunctionsChanged.
	 */
	public void SelectedShiftFunctionsChanged(
			DigitalInputTypes selectedDInput,
			AnalogFunctionTypes selectedShiftFunction);

	public void SelectedUserChanged(int userNumber);

	public void numberOfUsersChanged(int Nbr);

	public void SelectedJoystickTypeChanged(
			int joystickTypeNbr);

	public void enableAnalogInversionBox(AnalogInputTypes input,
			boolean enable, boolean set);

	public void enableDigitalInversionBox(DigitalInputTypes input,
			boolean enable, boolean set);

	public void enableShiftBox(DigitalInputTypes input, boolean set);

	public void analogInversionStateChanged(AnalogInputTypes input,
			boolean invert);

	public void setDoublefeederEnabled(boolean enabled);
	
	public void setDigitalVisualFeedback(DigitalInputTypes input, boolean set);

	public void setAnalogVisualFeedback(AnalogInputTypes input, boolean set);

	public void showVolvoBoomLabel(boolean set);

	public enum DigitalInputTypes {
		LD1, LD2, LD3, RD1, RD2, RD3
	}

	/**
	 * Twelve constants: six base inputs plus a _SHIFT twin for each, so a shifted analog mapping
	 * is addressed as an input of its own.
	 */
	public enum AnalogInputTypes {
		LA1, LA2, LA3, RA1, RA2, RA3, LA1_SHIFT, LA2_SHIFT, LA3_SHIFT, RA1_SHIFT, RA2_SHIFT, RA3_SHIFT
	}

	public enum AnalogFunctionTypes {
		/**
		 * Each constant is built as (sameInAllUsers, id), so the boolean comes first and the
		 * resource key second.
		 */
		NOT_SELECTED(false, "functions.unassigned"), ROTATION(false,
				"functions.rotation"), TILT(false, "functions.tilt"), EXTRA1(
				false, "functions.extra1"), EXTRA2(false, "functions.extra2"), EXTRA1_AND_EXTRA2(
				false, "functions.extra1_2"), EXPANSION1(true,
				"functions.expansion1"), EXPANSION2(true,
				"functions.expansion2"), EXPANSION2_SHEAR(false,
				"functions.expansion2"), TRACKS_DIRECTION(true,
				"functions.crawler_dir"), TRACKS_ROTATION(true,
				"functions.crawler_rot"), EM_TRACKS_DIRECTION(true,
				"functions.crawler_dir"), EM_TRACKS_ROTATION(true,
				"functions.crawler_rot"), WHEEL(true,
				"functions.wheel"), PWM2(false,
				"functions.pwm2"), PWM5(true, "functions.pwm5"), PWM6(true,
				"functions.pwm6"), ANALOG_DOUBLE_FEEDER(false,
				"functions.shear.analoginuse"), PWM5_DOUBLE_FEEDER(false,
				"functions.pwm5"), PWM6_DOUBLE_FEEDER(false, "functions.pwm6"), PWM7_A_B(
				true, "functions.pwm7"), PWM8_A_B(true, "functions.pwm8"), TRAVEL_PEDAL_LEFT(
				true, "functions.leftTravelPedal"), TRAVEL_PEDAL_RIGHT(true,
				"functions.rightTravelPedal");

		private final boolean sameInAllUsers;
		/**
		 * Resource key, not unique: EXPANSION2 and EXPANSION2_SHEAR share one, as do TRACKS_* and
		 * EM_TRACKS_*, so a key cannot be mapped back to a single constant.
		 */
		private final String id;

		AnalogFunctionTypes(boolean sameInAllUsers, String id) {
			this.sameInAllUsers = sameInAllUsers;
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public boolean isSameInAllUsers() {
			return sameInAllUsers;
		}
	}

	public enum DigitalFunctionTypes {
		/**
		 * Each constant is built as (sameInAllUsers, id, onOffFunction, invertible); changing the
		 * argument order silently swaps flags.
		 */
		NOT_SELECTED(false, "functions.unassigned", false, false), EXTRA1_A(
				false, "functions.extra1a", true, false), EXTRA1_B(false,
				"functions.extra1b", true, false), EXTRA2_A(false,
				"functions.extra2a", true, false), EXTRA2_B(false,
				"functions.extra2b", true, false), EXTRA1_AND_EXTRA2_A(false,
				"functions.extra1_2a", true, false), EXTRA1_AND_EXTRA2_B(false,
				"functions.extra1_2b", true, false), SHIFT_LA1(false,
				"functions.shift_jl1", false, true), SHIFT_LA2(false,
				"functions.shift_jl2", false, true), SHIFT_LA3(false,
				"functions.shift_jl3", false, true), SHIFT_RA1(false,
				"functions.shift_jr1", false, true), SHIFT_RA2(false,
				"functions.shift_jr2", false, true), SHIFT_RA3(false,
				"functions.shift_jr3", false, true), PWM2(false,
				"functions.pwm2", true, false), DIGITAL_DOUBLE_FEEDER(false,
				"functions.shear.digitalinuse", true, false), MENU_LOGIN(false,
				"functions.menulogin", false, false), TOOL_CHANGE(false,
				"functions.toolchange", false, false), EXPANSION_2A(true,
				"functions.expansion2a", true, false), EXPANSION_2B(true,
				"functions.expansion2b", true, false), PWM6A(true,
				"functions.pwm6A", true, false), PWM6B(true,
				"functions.pwm6B", true, false), FORCE_DOUBLE_FEEDER(true,
				"functions.forcedoublefeeder", false, false), PWM5A(true,
				"functions.pwm5A", true, false), PWM5B(true, "functions.pwm5B",
				true, false), ENABLE_CAN_REMOTE_CONTROL(true,
				"functions.enableCanRemoteControl", true, false), AUTO_CONTROL_GPB1(
				true, "functions.autoControl.GPB1", true, false), AUTO_CONTROL_GPB2(
				true, "functions.autoControl.GPB2", true, false), QSC_PRESSURE(
				true, "functions.qscPressure", true, false), FEEDER_SWAP(true,
				"tiltrot.tabs.feederswap.title", false, false), CONSTANT_FLOW(
				true, "inputmapping.joystick.constantflow", true, false);

		private final boolean sameInAllUsers;
		/**
		 * Resource key; FEEDER_SWAP and CONSTANT_FLOW use keys from other screens' namespaces, so
		 * they share text with those screens.
		 */
		private final String id;
		private final boolean onOffFunction;
		/**
		 * Only the six SHIFT_* constants pass true here, and none of them is an on/off function.
		 */
		private final boolean invertible;

		DigitalFunctionTypes(boolean sameInAllUsers, String id,
				boolean onOffFunction, boolean invertible) {
			this.sameInAllUsers = sameInAllUsers;
			this.id = id;
			this.onOffFunction = onOffFunction;
			this.invertible = invertible;
		}

		public String getId() {
			return id;
		}

		public boolean isSameInAllUsers() {
			return sameInAllUsers;
		}

		public boolean isOnOffFunction() {
			return onOffFunction;
		}

		public boolean isInvertible() {
			return invertible;
		}
	}

	/**
	 * Holds a symmetric exclusion table: for every pair listed under one key, the reverse pair is
	 * listed under the other, so check gives the same answer in both directions.
	 */
	class ConflictLogic {

		/**
		 * Keys and values mix AnalogFunctionTypes and DigitalFunctionTypes; because enum equality
		 * is by identity, AnalogFunctionTypes.PWM2 and DigitalFunctionTypes.PWM2 are different
		 * entries.
		 */
		MultiMap map = new MultiValueMap();

		public ConflictLogic() {

			// The analog EXTRA1 and EXTRA2 each clash with the combined analog function and both
			// combined digital functions, but not with each other.
			map.put(AnalogFunctionTypes.EXTRA1,
					AnalogFunctionTypes.EXTRA1_AND_EXTRA2);
			map.put(AnalogFunctionTypes.EXTRA1,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A);
			map.put(AnalogFunctionTypes.EXTRA1,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B);

			map.put(AnalogFunctionTypes.EXTRA2,
					AnalogFunctionTypes.EXTRA1_AND_EXTRA2);
			map.put(AnalogFunctionTypes.EXTRA2,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A);
			map.put(AnalogFunctionTypes.EXTRA2,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B);

			// The combined analog function clashes with every single EXTRA function, analog and
			// digital. It is not paired with the combined digital functions, so check allows those
			// alongside it.
			map.put(AnalogFunctionTypes.EXTRA1_AND_EXTRA2,
					AnalogFunctionTypes.EXTRA1);
			map.put(AnalogFunctionTypes.EXTRA1_AND_EXTRA2,
					AnalogFunctionTypes.EXTRA2);
			map.put(AnalogFunctionTypes.EXTRA1_AND_EXTRA2,
					DigitalFunctionTypes.EXTRA1_A);
			map.put(AnalogFunctionTypes.EXTRA1_AND_EXTRA2,
					DigitalFunctionTypes.EXTRA1_B);
			map.put(AnalogFunctionTypes.EXTRA1_AND_EXTRA2,
					DigitalFunctionTypes.EXTRA2_A);
			map.put(AnalogFunctionTypes.EXTRA1_AND_EXTRA2,
					DigitalFunctionTypes.EXTRA2_B);

			map.put(DigitalFunctionTypes.EXTRA1_A,
					AnalogFunctionTypes.EXTRA1_AND_EXTRA2);
			map.put(DigitalFunctionTypes.EXTRA1_A,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A);
			map.put(DigitalFunctionTypes.EXTRA1_A,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B);

			map.put(DigitalFunctionTypes.EXTRA1_B,
					AnalogFunctionTypes.EXTRA1_AND_EXTRA2);
			map.put(DigitalFunctionTypes.EXTRA1_B,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A);
			map.put(DigitalFunctionTypes.EXTRA1_B,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B);

			map.put(DigitalFunctionTypes.EXTRA2_A,
					AnalogFunctionTypes.EXTRA1_AND_EXTRA2);
			map.put(DigitalFunctionTypes.EXTRA2_A,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A);
			map.put(DigitalFunctionTypes.EXTRA2_A,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B);

			map.put(DigitalFunctionTypes.EXTRA2_B,
					AnalogFunctionTypes.EXTRA1_AND_EXTRA2);
			map.put(DigitalFunctionTypes.EXTRA2_B,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A);
			map.put(DigitalFunctionTypes.EXTRA2_B,
					DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B);

			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A,
					AnalogFunctionTypes.EXTRA1);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A,
					AnalogFunctionTypes.EXTRA2);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A,
					DigitalFunctionTypes.EXTRA1_A);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A,
					DigitalFunctionTypes.EXTRA1_B);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A,
					DigitalFunctionTypes.EXTRA2_A);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_A,
					DigitalFunctionTypes.EXTRA2_B);

			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B,
					AnalogFunctionTypes.EXTRA1);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B,
					AnalogFunctionTypes.EXTRA2);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B,
					DigitalFunctionTypes.EXTRA1_A);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B,
					DigitalFunctionTypes.EXTRA1_B);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B,
					DigitalFunctionTypes.EXTRA2_A);
			map.put(DigitalFunctionTypes.EXTRA1_AND_EXTRA2_B,
					DigitalFunctionTypes.EXTRA2_B);

		}

		/**
		 * Returns true when checkObj may not coexist with selFunction. Example: check(EXTRA1_A,
		 * EXTRA1_AND_EXTRA2_A) finds the pair in the table and returns true. check(PWM2, PWM5) is
		 * neither equal nor listed, so it returns false. A null selFunction throws
		 * NullPointerException at equals.
		 */
		public boolean check(Object selFunction, Object checkObj) {
			// The same function on two inputs is a conflict unless it is whitelisted.
			// check(DIGITAL_DOUBLE_FEEDER, DIGITAL_DOUBLE_FEEDER) skips this branch, finds no
			// table key, and returns false.
			if (selFunction.equals(checkObj)
					&& !multipleSelectionAllowed(selFunction))
				return true;
			if (map.containsKey(selFunction)) {
				// MultiValueMap stores each key's values in a collection that is cast to List
				// here. That cast depends on the map's default collection factory.
				Object[] obj = ((List) map.get(selFunction)).toArray();
				for (int i = 0; i < obj.length; i++) {
					if (obj[i].equals(checkObj)) {
						return true;
					}
				}
			} else
				return false;
			// Reached when the key exists but none of its listed functions matches checkObj.
			return false;
		}

		/*
		 * Add any functions that should be allowed to be selected on multiple
		 * inputs
		 */
		private boolean multipleSelectionAllowed(Object selFunction) {
			// Only the digital double feeder is whitelisted; ANALOG_DOUBLE_FEEDER is absent, so
			// repeating it counts as a conflict. The array is rebuilt on every call.
			Object[] obj = { DigitalFunctionTypes.DIGITAL_DOUBLE_FEEDER };
			for (int i = 0; i < obj.length; i++) {
				if (obj[i].equals(selFunction)) {
					return true;
				}
			}
			return false;
		}
	}
}
