package se.alretra.microconf.gui.controller;

/**
 * This interface is made for tabs which needs to disappear/re-appear when some
 * selection-criterias in the configuration is set/reset.
 */
public interface IHideableTabController {

	/**
	 * The tab container passes itself in here so the controller can ask for its tab to be shown or
	 * hidden.
	 */
	public void setViewShowOrHideThisTabListener(IViewController.IViewShowOrHideThisTabListener t);

	/**
	 * When false, the controller's registration values are left out and its tab is hidden on init.
	 */
	public boolean isHideableTabVisible();
	
	public String getId();
}
