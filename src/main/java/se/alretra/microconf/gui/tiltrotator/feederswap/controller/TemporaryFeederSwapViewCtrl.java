/*
 * Runs a feeder-swap tab by copying FEEDER_SWAP_INFO sub-parameters from the model into the view
 * held in listener, and writing the view's choices back. A change to parameter 181 or 192 rebuilds
 * all four combo boxes and re-checks whether the tab is shown. Bit 0x2000 of value 62 drives the
 * active flag. Both users and tools list "Undefined" at combo index 0. Tools are stored in the
 * model as absolute index plus one, with 0 meaning undefined. setListener, registerModel,
 * setViewShowOrHideThisTabListener and setSelectableTool are expected to run before model updates
 * and selections, since those use the fields directly.
 */
package se.alretra.microconf.gui.tiltrotator.feederswap.controller;

import java.util.List;

import se.alretra.microconf.gui.controller.IHideableTabController;
import se.alretra.microconf.gui.controller.IView;
import se.alretra.microconf.gui.controller.IViewController;
import se.alretra.microconf.gui.tool.tiltrotor.controller.IToolCtrlEventListener;
import se.alretra.microconf.system.model.Alarm;
import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelListener;
import se.alretra.microconf.system.model.tool.toolToolModel;
import se.alretra.microconf.system.util.ParameterAbstraction;
import se.alretra.microconf.system.util.Version;

public class TemporaryFeederSwapViewCtrl implements IViewController, 
		IModelListener, IToolCtrlEventListener, ITemporaryFeederSwapViewEventListener, IHideableTabController {

	/**
	 * The view itself: it is also cast to IView to get the tab id, so it must implement both
	 * interfaces.
	 */
	ITemporaryFeederSwapViewCtrlEventListener listener;
	private IModel model;
	private List<toolToolModel> selectableTools;
	private IViewShowOrHideThisTabListener showOrHideThisTabListener;
	

	public void setListener( ITemporaryFeederSwapViewCtrlEventListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setActiveUser(int userIndex)  {
		// The combo index is stored as it is, because the user list and the model both number
		// "Undefined" as 0 and UserN as N.
		this.model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserActive, userIndex, this);
		
	}

	@Override
	public synchronized void setInActiveUser(int userIndex)  {
		this.model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserInactive, userIndex, this);
		
	}

	@Override
	public synchronized void setActiveTool(int tool) {
		// A value equal to size() is still accepted, since the combo has size()+1 entries. For
		// example, with 3 tools, index 3 selects selectableTools.get(2).
		if( tool > selectableTools.size() ) return;
		
		int absolutToolIndex;
		if( tool == 0 ) {
			absolutToolIndex = 0;
		}
		else
		{
		    // Adds one so that 0 stays free for "Undefined". A tool with absolute index 4 is
		    // stored as 5.
		    absolutToolIndex = selectableTools.get( tool-1 ).getAbsolutIndex()+1;
		}
		this.model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolActive, absolutToolIndex );
	}
	
	@Override
	public synchronized void setInActiveTool(int tool) {
		if( tool > selectableTools.size() ) return;
		
		int absolutToolIndex;
		if( tool == 0 ) {
			absolutToolIndex = 0;
		}
		else
		{
		    absolutToolIndex = selectableTools.get( tool-1 ).getAbsolutIndex()+1;
		}
		this.model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolInactive, absolutToolIndex );
	}

	@Override
	public synchronized void setEnabled(boolean b) {
		this.model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.active, b?1:0, this);
		// The view is updated right away, as well as through the model.
		listener.setEnabled(b);
	}
	
	@Override
	public synchronized void setInputLd2(boolean Ld2) {
		// An Ld2 value of true is stored as 1 in inputIsLeftFlag.
		this.model.setSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.inputIsLeftFlag, Ld2?1:0, this);
	}

	//ModelListener:
	
	@Override
	public int[] getRegistrationValues() {
		int[] i = {
				62
				};
		return i;
	}

	@Override
	public void registerModel(IModel model) {
		this.model = model;
		this.model.addListener(this);
	}

	@Override
	public void init() {
		// setViewShowOrHideThisTabListener must already have run when listener and model are set,
		// since checkShowMe calls the tab listener.
		this.checkShowMe();
	}

	@Override
	public void setView(IView view) {
	}

	@Override
	public void setViewShowOrHideThisTabListener( IViewShowOrHideThisTabListener listener ) {
		// setListener must have run first. The tab starts hidden until checkShowMe decides
		// otherwise.
		IView view = (IView)this.listener;
		this.showOrHideThisTabListener = listener;
		listener.showMe(view.getId(), false);
	}

	private void checkShowMe() {
		IView view = (IView)listener;
		// The tab is shown only when unlocked is nonzero and Version.isEnabledFeederSwap() is
		// true. It is skipped while the view or model is missing.
		if(view!=null && model!=null){
			showOrHideThisTabListener.showMe(view.getId(), 
					model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.unlocked)!=0? 
							Version.isEnabledFeederSwap():false );
		}
	}
	
	@Override
	public synchronized void parameterChanged(int index, int value) {
		if( index==181 ||
			index==192 ) {
			if( listener!=null ) {
				this.updateGui(value);
				this.checkShowMe();
			}
		}
	}

	private void updateGui(int value) {
		
		int selectedActiveUserIndex = this.model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserActive);
		int selectedInactiveUserIndex = this.model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedUserInactive);
		// This is the length of the user list, including "Undefined".
		int selectedUserMaxIndex = this.getSelectableUsers().length;
		// Turns the stored absolute-plus-one value back into a combo position.
		int activeToolIndex = this.getSelectedToolIndex(this.model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolActive));
		int inactiveToolIndex = this.getSelectedToolIndex(this.model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.selectedToolInactive));
		// A stored index outside the list is shown as 0 ("Undefined"). The model value itself is
		// not changed.
		selectedActiveUserIndex = selectedActiveUserIndex>=selectedUserMaxIndex? 0: selectedActiveUserIndex;
		selectedInactiveUserIndex = selectedInactiveUserIndex>=selectedUserMaxIndex? 0: selectedInactiveUserIndex;
		
		listener.setEnabled(this.model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.active)>0 ? true:false);
		listener.setInputSelectionLd2(this.model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.inputIsLeftFlag)>0 ? true:false);
		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.USER_ACTIVE,this.getSelectableUsers(), 
				selectedActiveUserIndex);
		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.USER_INACTIVE,this.getSelectableUsers(), 
				selectedInactiveUserIndex);
		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.TOOL_ACTIVE,this.getSelectableTools(), 
				activeToolIndex);
		listener.setComboBoxContent(ITemporaryFeederSwapViewCtrlEventListener.ComboxIdentifier.TOOL_INACTIVE,this.getSelectableTools(), 
				inactiveToolIndex);
	}
	
	private String[] getSelectableUsers(){
		// Parameter 192 plus two entries. For example, a value of 3 gives Undefined, User1, User2,
		// User3, User4.
		String[] users = new String[this.model.getParameter(192)+2];
		users[0] = "Undefined";
		for( int i=0; i<users.length-1; i++)
			users[i+1] = "User"+(i+1);
		return users;
	}
	
	@Override
	public void valueChanged(int index, int value) {
		if( index==62 ){
			// For example, 0x2001 sets active to true and 0x0001 sets it to false.
			this.listener.setActive((value & 0x2000)!=0 ?true: false);
		}
	}

	@Override
	public void alarmChanged(Alarm alarm) {
		// do nothing
	}
	
	private String[] getSelectableTools() {
		String[] toolNames = new String[ this.selectableTools.size() + 1]; // plus an empty at index position 0. 
		toolNames[0] = "Undefined";
		for (int i = 0; i < selectableTools.size(); i++) {
			toolNames[i + 1] = this.selectableTools.get(i).getName();
		}
		return toolNames;
	}

	@Override
	public synchronized void setSelectableTool(List<toolToolModel> tools) {
		this.selectableTools = tools;
		// A new tool list can shift combo positions, so all combos are rebuilt against it. The
		// model must be registered by now.
		this.updateGui(this.model.getParameter(181) );
		
	}

	@Override
	public void selectedToolChanged(toolToolModel toolModel) {
		// do nothing.
	}
	
	private int getSelectedToolIndex(int selectedIndex) {
		for (int i = 0; i < this.selectableTools.size(); i++)
			if (this.selectableTools.get(i).getAbsolutIndex() == selectedIndex - 1 && this.selectableTools.get(i).getToolProgramIndex() !=  255) {
				return i + 1;
			}
		return 0;
	}

	@Override
	public void setSpeedMaxLimit(int value) {
		
	}

	@Override
	public void setShearEnabled(boolean enabled) {
		
	}


	@Override
	public boolean isVisable() {
		// This is the same visibility rule that checkShowMe applies.
		return this.model.getSubParameter(ParameterAbstraction.FEEDER_SWAP_INFO.unlocked)!=0? 
				Version.isEnabledFeederSwap():false;
	}

	@Override
	public String getId() {
		return ((IView)listener).getId();
	}

}
