/*
 * Lists analog shear assignment choices, each storing a language key that toString turns into
 * display text.
 */
package se.alretra.microconf.system.model;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public enum AnalogShearFunction {
	
	UNASSIGNED("functions.unassigned"),
	INUSE("functions.shear.analoginuse"),
	LOCKED("functions.shear.locked");

	
	/**
	 * Key passed to the language lookup, not the displayed text.
	 */
	private String name;

    AnalogShearFunction(String funcName){
	name = funcName;
    }

    @Override
    public String toString() {
	StringManager mgr = LanguageManager.getLanguage();
	return mgr.getString(name);
    }
    
}
