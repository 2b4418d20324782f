/*
 * Declares the mapping operations a view can call on its controller. These assign analog, digital
 * and shift functions to inputs, set inversion, and choose the user and joystick. Getters read
 * back the current selection for each input, and each setter returns a value of the same type it
 * was given.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogInputTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;

public interface IInputMapingControllerInerface {

	AnalogFunctionTypes setAnalogFunction(AnalogInputTypes input, AnalogFunctionTypes function);

	DigitalFunctionTypes setDigitalFunction(DigitalInputTypes button, DigitalFunctionTypes selectedItem);

	/**
	 * A shift function is keyed by a digital button but holds an analog function.
	 */
	AnalogFunctionTypes setShiftFunction(DigitalInputTypes button, AnalogFunctionTypes selectedItem);

	boolean setDigitalInversion(DigitalInputTypes input, boolean inverted);

	boolean setAnalogInversion(AnalogInputTypes input, boolean inverted);

	int setSelectedUser(int selectedUser);

	int selectJoystick(int joystick);

	AnalogFunctionTypes getSelectedAnalogFunction(AnalogInputTypes analogInput);

	DigitalFunctionTypes getSelectedDigitalFunction(DigitalInputTypes digitalInput);

	/**
	 * Reads back what setShiftFunction stored for the given digital input, as an analog function
	 * type.
	 */
	AnalogFunctionTypes getSelectedShiftlFunction(DigitalInputTypes digitalInput);

}
