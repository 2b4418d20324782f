/*
 * Declares the contract for a single input's controller. It covers notification of analog, digital
 * and shift function changes for a given user, listener registration, a parameter index, per-user
 * inversion and an init-state flag.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogInputTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;
import se.alretra.microconf.system.util.event.IListener;

public interface IInputMapingInputController {

	void analogFunctionChanged(AnalogInputTypes analogInputTypes, AnalogFunctionTypes function,int selectedUser);

	void digitalFunctionChanged(DigitalInputTypes digitalInputTypes, DigitalFunctionTypes function,int selectedUser);

	/**
	 * Unlike setShiftFunction in the controller interface, which is keyed by a digital input, this
	 * notification is keyed by an analog input.
	 */
	void shiftFunctionChanged(AnalogInputTypes analogInputTypes, AnalogFunctionTypes function,int selectedUser);

	void addListener(IListener listener);

	void removeListener(IListener listener);

	int getParameterIndex();

	/**
	 * Inversion is written and read by user index, so setInverted and isInverted take the same
	 * selectedUser argument.
	 */
	void setInverted(boolean value, int selectedUser);

	boolean isInverted(int selectedUser);

	void setInitState(boolean b);
}
