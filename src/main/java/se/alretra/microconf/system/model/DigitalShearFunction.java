/*
 * Lists digital shear assignment choices, unassigned or in use, whose toString shows the localized
 * label for each key.
 */
package se.alretra.microconf.system.model;

import se.alretra.microconf.gui.lang.LanguageManager;
import se.alretra.microconf.gui.lang.StringManager;

public enum DigitalShearFunction {
	
	UNASSIGNED("functions.unassigned"),
	INUSE("functions.shear.digitalinuse");
	
	/**
	 * Holds the language key, not display text.
	 */
	private String name;

    DigitalShearFunction(String funcName){
	name = funcName;
    }

    @Override
    public String toString() {
	StringManager mgr = LanguageManager.getLanguage();
	return mgr.getString(name);
    }

}
