/*
 * View contract exposing a Swing component, title, id and reset.
 */
package se.alretra.microconf.gui.controller;

import javax.swing.JComponent;

public interface IView {

	JComponent getComponent();

	String getTitle();

	String getId();

	void reset();
	
}
