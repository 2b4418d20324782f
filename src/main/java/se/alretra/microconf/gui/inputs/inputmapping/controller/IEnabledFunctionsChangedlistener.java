/*
 * Declares the setters that push enabled-state changes to an implementer. These cover hardware
 * feature flags, the selected user, the analog controller map and a single digital function
 * choice, plus registration of IListener update listeners.
 */
package se.alretra.microconf.gui.inputs.inputmapping.controller;

import java.util.Map;

import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.AnalogInputTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalFunctionTypes;
import se.alretra.microconf.gui.inputs.inputmapping.controller.IIntutmapingViewControllerListener.DigitalInputTypes;
import se.alretra.microconf.system.util.event.IListener;

public interface IEnabledFunctionsChangedlistener {
	void setExpansionEnabled(boolean expansionEnabled);

	void setSelectedUser(int selectedUser);

	void setPwmFeederIsEnabled(boolean pwmFeederEnabled);

	void setPwm2Enabled(boolean pwm2Enabled);

	void setPwm5Enabled(boolean pwm5Enabled);

	void setPwm6Enabled(boolean pwm6Enabled);

	/**
	 * Takes a whole map keyed by analog input, with each entry holding that input's
	 * AnalogInputController.
	 */
	void setSelectedAnalogMap(Map<AnalogInputTypes, AnalogInputController> selectedAnalogFunctionMap);

	/**
	 * Takes the function first and the input second, the reverse of the order that
	 * setDigitalFunction uses in the controller interface.
	 */
	void setSelectedDigitalFunctionSelected(DigitalFunctionTypes digitalFunction, DigitalInputTypes input);

	void addUpdateEventListener(IListener listener);

	void removeUpdateEventListener(IListener listener);

	void setTrackControlEnabled(boolean enabled);

	void setWheelEnabled(boolean enabled);

	void setDoublefeederEnabled(boolean enabled);
}
