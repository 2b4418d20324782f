/*
 * Lets the feeder swap controller push state into its view: combo box contents with their
 * selection, enabled, active and direction flags, input selection visibility and whether settings
 * may be edited.
 */
package se.alretra.microconf.gui.machine.feederswap.controller;

public interface ITemporaryFeederSwapViewCtrlEventListener {
	
	// Identifies the combo boxes in the Feeder Swap view.
	public enum ComboxIdentifier
	{
		USER_ACTIVE,
		USER_INACTIVE,
		TOOL_ACTIVE,
		TOOL_INACTIVE,
	}
	
	/**
	 * selectedIdx is a position in content; the controller always puts "Undefined" at position 0.
	 */
	public void setComboBoxContent(ComboxIdentifier identifier,String [] content,int selectedIdx);
	
	public void setInputSelectionLd2(boolean isLd2);
	public void setEnabled(boolean enabled);
	public void setPossibilityToEditSettings(boolean possible);

	public void setActive(boolean b);

	public void setDirectionA(boolean b);

	public void showInputSelection(boolean enabled);

}
