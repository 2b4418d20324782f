/*
 * Callback the unlock controller uses to make its view redraw lock state.
 */
package se.alretra.microconf.gui.machine.unlock.controller;

import se.alretra.microconf.system.model.IModel;

public interface MachineUnlockControllerEventListener {

	public abstract void updateState(IModel model);

}
