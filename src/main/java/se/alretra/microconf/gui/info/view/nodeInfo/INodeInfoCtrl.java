package se.alretra.microconf.gui.info.view.nodeInfo;

import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;

/**
 * Interface that a node information controller has to fulfill.
 *
 */
public interface INodeInfoCtrl {
	/**
	 * Update the displayed information.
	 * @param sdoData New node information.
	 */
	void updateGui(SdoData sdoData);

	/**
	 * Gives a response from a custom SDO request when it is done.
	 * @param response response from the request.
	 */
	void returnCustomSdoDataResponse(int response);
	
	/**
	 * Getter for the Specific SDO handler.
	 * @return The specific handler of this hardware type.
	 */
	SpecificSdoHandler getSdoHandler();
}
