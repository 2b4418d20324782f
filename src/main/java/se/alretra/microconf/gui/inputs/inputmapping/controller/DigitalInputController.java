/*
 * Specializes the abstract input controller for digital inputs. It supplies the digital
 * not-selected function and the DIGITAL input type, and it narrows the inherited input and
 * per-user selected functions to the digital enum types by casting.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;

public class DigitalInputController extends AbstractInputController {

	public DigitalInputController(Object input) {
		super(input);
	}

	@Override
	protected boolean isSameInAllUsers(Object function) {
		// The cast throws ClassCastException if the function passed in is not a
		// DigitalFunctionTypes.
		return ((DigitalFunctionTypes)function).isSameInAllUsers();
	}

	@Override
	protected Object getNotSelectedFunction() {
		return DigitalFunctionTypes.NOT_SELECTED;
	}

	@Override
	protected InputType getInputType() {
		return InputType.DIGITAL;
	}

	@Override
	public DigitalInputTypes getInput() {
		return (DigitalInputTypes)input;
	}

	@Override
	public DigitalFunctionTypes getSelectedFunction(int userIndex) {
		// userIndex indexes the inherited array directly, so an index out of range throws
		// ArrayIndexOutOfBoundsException.
		return (DigitalFunctionTypes)selectedFunctions[userIndex];
	}
}
