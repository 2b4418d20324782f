/*
 * Updates a feeder-swap view receives from its controller: combo lists with a selection chosen by
 * enum, plus input, enabled and active flags.
 */
package se.alretra.microconf.gui.tiltrotator.feederswap.controller;

public interface ITemporaryFeederSwapViewCtrlEventListener {
	public enum ComboxIdentifier{USER_ACTIVE,USER_INACTIVE,TOOL_ACTIVE,TOOL_INACTIVE};
	public void setComboBoxContent(ComboxIdentifier id, String[] values, int selected);
	public void setInputSelectionLd2(boolean enable);
	public void setEnabled(boolean b);
	public void setActive(boolean b);
}
