/*
 * Contract for a cell component that receives its row's value right before it is returned for
 * painting.
 */
package se.alretra.microconf.gui.machine.autoControl.valuetable.cellrenders;

public interface ISetValue {

	// SETTERS
	public void setValue(Object value);



}
