/*
 * Calls a feeder-swap view makes on its controller when the user toggles settings or picks a user
 * or tool by combo index.
 */
package se.alretra.microconf.gui.tiltrotator.feederswap.controller;

public interface ITemporaryFeederSwapViewEventListener {
	public void setEnabled(boolean b);
	public void setInputLd2(boolean b);
	public void setActiveUser(int selectedIndex);
	public void setInActiveUser(int selectedIndex);
	public void setActiveTool(int selectedIndex);
	public void setInActiveTool(int selectedIndex);
}
