/*
 * Lists analog PWM shear assignment choices, each holding a language key.
 */
package se.alretra.microconf.system.model;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public enum AnalogPwmShearFunction {

	UNASSIGNED("functions.unassigned"),
	PWM5("functions.pwm.pwm5"),
	PWM6("functions.pwm.pwm6"),
	LOCKED("functions.pwm.locked");


	private String name;

    AnalogPwmShearFunction(String funcName){
	name = funcName;
    }

    @Override
    public String toString() {
	// Fetches the active language on every call, so labels follow a later language switch.
	StringManager mgr = LanguageManager.getLanguage();
	return mgr.getString(name);
    }


}
