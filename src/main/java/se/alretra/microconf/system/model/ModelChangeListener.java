/*
 * Callback interface through which listeners are told that an IModel has been initialized.
 */
package se.alretra.microconf.system.model;

public interface ModelChangeListener {
	
	public void modelInitialized(IModel model);

}
