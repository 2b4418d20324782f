/*
 * Receives the feeder swap view's user edits; indexes are combo box positions, where position 0 is
 * "Undefined".
 */
package se.alretra.microconf.gui.machine.feederswap.controller;

public interface ITemporaryFeederSwapViewEventListener {

	void setEnabled(boolean enabled);
	
	void setInputLd2(boolean ld2);
	
	void setActiveUser(int index);
	
	void setInActiveUser(int index);
	
	void setActiveTool(int index);
	
	void setInActiveTool(int index);
	
	void setDirectionA(boolean directionAfterSwapIsA);
}
