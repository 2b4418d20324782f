/*
 * Operations the unlock view calls on its controller: checking an unlock code, handling a lock
 * toggle, and reading or setting one function's lock state.
 */
package se.alretra.microconf.gui.machine.unlock.controller;

import se.alretra.microconf.system.model.UnlockFunction;

public interface MachineUnlockViewEventListener {
	public abstract boolean validateUnlockCode(UnlockFunction func,
			String code);

	public abstract void handleLockEvent(UnlockFunction func, boolean unlock);

	public abstract boolean isFunctionLocked(UnlockFunction func);

	public abstract void lockFunction(UnlockFunction func, boolean lock);

}
