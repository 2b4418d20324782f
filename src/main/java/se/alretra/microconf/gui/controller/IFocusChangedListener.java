/*
 * Callback for a focus change, with a flag for gained or lost.
 */
package se.alretra.microconf.gui.controller;

public interface IFocusChangedListener {

	public void focusChanged(boolean gainedFocus);
	
}
