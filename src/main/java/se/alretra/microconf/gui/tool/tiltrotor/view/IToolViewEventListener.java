/*
 * Callbacks a tool view raises when the user edits tools, which are addressed by index, with a
 * flag in some calls separating tiltrotator tools from other tools.
 */
package se.alretra.microconf.gui.tool.tiltrotor.view;

public interface IToolViewEventListener {
	
	public void setSelectedTool(int selectedToolIndex, boolean isTiltrotatorTool);

	public int createNewTool(String name, boolean isTiltrotatorTool);

	public void setToolName(int toolIndex, String name);

	public void setToolParameter(int toolIndex, int toolParameterIndex,
			int value);

	public void removeTool(int toolIndex);

	public void swapPlaces(int index1, int index2);

	public void focusReceived(boolean tiltrotatorToolSettings);

	public void setPercentageLimit(int value);
}
