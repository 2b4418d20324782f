package se.alretra.microconf.gui.controller;

import se.alretra.microconf.system.model.IModel;

public interface IViewController
{

	public int[] getRegistrationValues();
	
	void registerModel(IModel model);


	void init();

	void setView(IView iView);
	
	
	/**
	 * Lets a view ask its tab controller to show or hide its tab by id.
	 */
	interface IViewShowOrHideThisTabListener{
		
		//A view send this event to a controller when it wants the woule to show or hide it self.
		void showMe(String id, boolean state);
		
	}
	
}
