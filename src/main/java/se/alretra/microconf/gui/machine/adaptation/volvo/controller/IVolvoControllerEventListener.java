/*
 * Callbacks the Volvo controller uses to push ramp times, the inversion flag and the active
 * special-control type outward.
 */
package se.alretra.microconf.gui.machine.adaptation.volvo.controller;

import se.alretra.microconf.system.model.ParameterAbstraction;

public interface IVolvoControllerEventListener {

	void downRampChanged(int downRamp);

	void upRampChanged(int upRamp);

	void setInverted(boolean b);

	void setType(ParameterAbstraction.VOLVO_SPECIAL_CONTROL_INFO.VolvoSpecialType type);

}
