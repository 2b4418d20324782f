/*
 * Tab controller contract: it supplies a Swing component, holds views and view controllers keyed
 * by string ids, switches tabs by id and notifies tab-change listeners, and also receives focus
 * changes itself.
 */
package se.alretra.microconf.gui.controller;

import javax.swing.JComponent;

import se.alretra.microconf.system.util.event.IListener;

public interface ITabController  extends IFocusChangedListener{

	JComponent getComponent();

	void addView(IView view);
	
	void addTabChangedListener(IListener listener);
	
	void removeTabChangedListener(IListener listener);
	
	void switchTab(String id);
	
	int[] getRegistrationValues();
	
	String getId();

	void removeView(String id);

	void addViewController(IViewController viewController);

	String getTabId();

	void setFocusChagedListener(IFocusChangedListener iFocusChangedListener);

	String getActiveTabId();

	void init();
	
}
