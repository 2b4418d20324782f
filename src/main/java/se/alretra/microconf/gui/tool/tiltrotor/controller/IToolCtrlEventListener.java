/*
 * Callbacks a tool controller uses to push the selectable tools, the current selection, a speed
 * maximum and shear enablement to a listener.
 */
package se.alretra.microconf.gui.tool.tiltrotor.controller;

import java.util.List;

import se.alretra.microconf.system.model.tool.toolToolModel;

public interface IToolCtrlEventListener {
	
	public void setSelectableTool(List<toolToolModel> tools);
	
	public void selectedToolChanged(toolToolModel tool);
	
	public void setSpeedMaxLimit(int max);

	public void setShearEnabled(boolean enabled);
	
}
