/*
 * Debug tab hosting an AdvancedFeaturesPanel driven by its own SpecificSdoHandler. That handler
 * gets the model in registerModel and calls back into this view with custom SDO responses, which
 * are forwarded to the panel. The tab is visible only in debug mode on a build where
 * Config.IS_NANOCONF is false.
 */
package se.alretra.microconf.gui.info.view;

import javax.swing.JComponent;
import javax.swing.JPanel;

import se.alretra.microconf.Config;
import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.info.view.nodeInfo.AdvancedFeaturesPanel;
import se.alretra.microconf.gui.info.view.nodeInfo.INodeInfoCtrl;
import se.alretra.microconf.system.communication2.ICommunication;
import se.alretra.microconf.system.communication2.SdoData;
import se.alretra.microconf.system.communication2.SpecificSdoHandler;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.util.UiUtils;

public class SdoDebugCtrl extends JPanel implements INodeInfoCtrl, IViewController, IHideableTabController, IView
{

	private static final long serialVersionUID = -523702594695272270L;
	private final String id;

	private final AdvancedFeaturesPanel sdoPanel;
	private IModel model;
	private ICommunication communication;
	private final SpecificSdoHandler sdoHandler;

	public SdoDebugCtrl()
	{
		super();
		this.id = "sdodebug";
		// The handler is created with this view as its callback target, which is how
		// returnCustomSdoDataResponse receives its results.
		this.sdoHandler = new SpecificSdoHandler(this, 0);
		this.sdoPanel = new AdvancedFeaturesPanel(sdoHandler);
		this.add(sdoPanel);
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public String getTitle()
	{
		return "info.tabs.sdodebug";
	}

	@Override
	public void reset()
	{

	}

	public void setCommunication(ICommunication communication)
	{
		this.communication = communication;
		sdoPanel.setComm(this.communication);
	}

	@Override
	public void setViewShowOrHideThisTabListener(IViewShowOrHideThisTabListener listener)
	{
		// This only ever asks the listener to hide the tab; it never requests showing it.
		if (!UiUtils.isDebugMode() || Config.IS_NANOCONF)
		{
			listener.showMe(id, false);
		}
	}

	@Override
	public boolean isHideableTabVisible()
	{
		//NOTE: if we are in debug mode, always show unless we have a NanoCONF
		return UiUtils.isDebugMode() && !Config.IS_NANOCONF;
	}

	@Override
	public String getId()
	{
		return id;
	}

	@Override
	public int[] getRegistrationValues()
	{
		// An empty array rather than null, so this tab registers for no model values.
		int[] vals = {};
		return vals;
	}

	@Override
	public void registerModel(IModel model)
	{
		this.model = model;
		sdoHandler.registerModel(this.model);
	}

	@Override
	public void init()
	{

	}

	@Override
	public void setView(IView view)
	{

	}

	@Override
	public void updateGui(SdoData sdouptodatequality)
	{

	}

	@Override
	public void returnCustomSdoDataResponse(int data)
	{
		sdoPanel.setResponse(data);
	}

	@Override
	public SpecificSdoHandler getSdoHandler()
	{
		// no node-specific handler is exposed
		return null;
	}
}
