/*
 * Callback that receives an Sdo each time one is reported as changed.
 */
package se.alretra.microconf.system.model;

public interface ISdoChangedListener {

	public void sdoChanged(Sdo sdo);

}
