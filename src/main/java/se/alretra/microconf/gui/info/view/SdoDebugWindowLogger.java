/*
 * Adapts ILoggable to an AdvancedFeaturesPanel, appending each logged message to that panel's SDO
 * log.
 */
package se.alretra.microconf.gui.info.view;

import se.alretra.microconf.gui.info.view.nodeInfo.AdvancedFeaturesPanel;
import se.alretra.microconf.system.communication2.ILoggable;

class SdoDebugWindowLogger implements ILoggable
{
	private final AdvancedFeaturesPanel panel;

	public SdoDebugWindowLogger(AdvancedFeaturesPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void log(String message)
	{
		panel.appendToSdoLog(message);
	}
}
