/*
 * Callbacks through which a Volvo adaptation view reports user edits: A and B current limits, B
 * calibration, ramp times, inversion and focus.
 */
package se.alretra.microconf.gui.machine.adaptation.volvo.controller;

public interface IVolvoViewEventListener {
	void setMaxCurrentA(int value);
	void setMaxCurrentB(int value);
	void setMinCurrentA(int value);
	void setMinCurrentB(int value);
	void setCalibrationB(boolean calibrationB);
	void setUpRamp(int value);
	void setDownRamp(int value);
	void setInverted(boolean inverted);
	void focusChanged(boolean hasFocus);
	
}
